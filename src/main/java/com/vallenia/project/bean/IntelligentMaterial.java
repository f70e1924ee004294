/*
 * Top level of a two-level material tree: each entry holds its own text fields, an on flag and a
 * list of IntelligentMaterialChild entries. In the sample the parent has id 8 and levelid 0, and
 * every child carries levelid 8, the parent's id.
 */
package com.vallenia.project.bean;

import java.util.List;

/**
 * 搜素材
 */
public class IntelligentMaterial {

    /**
     * id : 8
     * levelid : 0
     * keyname : paper
     * on : false
     * childlist : [{"id":"9","levelid":"8","keyname":"soft pans"},{"id":"10","levelid":"8","keyname":"腐蚀纸"},{"id":"11","levelid":"8","keyname":"丝印纸"},{"id":"12","levelid":"8","keyname":"打印纸"},{"id":"13","levelid":"8","keyname":"素描纸"},{"id":"14","levelid":"8","keyname":"速写本"},{"id":"15","levelid":"8","keyname":"速写纸"},{"id":"16","levelid":"8","keyname":"宣纸"},{"id":"17","levelid":"8","keyname":"素描日记本"}]
     */

    private String id;
    private String levelid;
    private String keyname;
    private String images;
    private String ix;
    /**
     * Primitive flag, false until set; the sample sends false.
     */
    private boolean on;
    /**
     * Null until set; the getter hands back the stored list itself, so changes made through it
     * change this entry.
     */
    private List<IntelligentMaterialChild> childlist;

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

    public List<IntelligentMaterialChild> getChildlist() {
        return childlist;
    }

    public void setChildlist(List<IntelligentMaterialChild> childlist) {
        this.childlist = childlist;
    }

    @Override
    public String toString() {
        // Prints each child through its own toString; ix is left out.
        return "IntelligentMaterial{" +
                "id='" + id + '\'' +
                ", levelid='" + levelid + '\'' +
                ", keyname='" + keyname + '\'' +
                ", images='" + images + '\'' +
                ", on=" + on +
                ", childlist=" + childlist +
                '}';
    }
}
