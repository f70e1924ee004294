/*
 * One second-level entry of the material tree, with text fields, an on flag, and getters and
 * setters.
 */
package com.vallenia.project.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure, and adding or
 * removing members changes it.
 */
public class IntelligentMaterialChild implements Serializable{
    /**
     * id : 9
     * levelid : 8
     * keyname : soft pans
     */

    private String id;
    private String levelid;
    private String keyname;
    private String images;
    private String ix;//保存当前item所在位置的父类位置

    private boolean on;
    public IntelligentMaterialChild(){}

    /**
     * Sets only id and keyname; levelid, images and ix stay null and on stays false.
     */
    public IntelligentMaterialChild(String id, String keyname) {
        this.id = id;
        this.keyname = keyname;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLevelid() {
        return levelid;
    }

    public void setLevelid(String levelid) {
        this.levelid = levelid;
    }

    public String getKeyname() {
        return keyname;
    }

    public void setKeyname(String keyname) {
        this.keyname = keyname;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    public String getIx() {
        return ix;
    }

    public void setIx(String ix) {
        this.ix = ix;
    }

    @Override
    public String toString() {
        // ix is not included in this output.
        return "IntelligentMaterialChild{" +
                "id='" + id + '\'' +
                ", levelid='" + levelid + '\'' +
                ", keyname='" + keyname + '\'' +
                ", images='" + images + '\'' +
                ", on=" + on +
                '}';
    }
}
