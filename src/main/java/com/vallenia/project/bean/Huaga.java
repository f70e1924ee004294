/*
 * Holds one album as strings plus one flag. The class is Serializable and every field is a String
 * or a boolean, so the whole object can travel through an intent and come back intact. Code that
 * edits the album changes this same object through its setters.
 */
package com.vallenia.project.bean;

import java.io.Serializable;

/**
 * An album of drawings (filled by Gson); passed whole as the Serializable extra "hg".
 */
public class Huaga implements Serializable {

    /**
     * id, userid, nickname, portrait and iscard have no setters, so they keep their parsed values.
     * Only name, introduce, thumb, number and isfavorites can be changed afterwards.
     */
    private String id;
    private String userid;
    private String nickname;
    private String portrait;
    private String iscard;
    private String name;
    private String introduce;
    private String thumb;
    /**
     * The number of drawings, as text.
     */
    private String number;
    /**
     * Whether the drawing being added is already in this album.
     */
    private boolean isfavorites;

    public String getId() {
        return id;
    }

    public String getUserid() {
        return userid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getIscard() {
        return iscard;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getNumber() {
        return number;
    }

    /**
     * The count is stored as text, so a change must parse the current value and write back a
     * string; a null or non-numeric value cannot be parsed.
     */
    public void setNumber(String number) {
        this.number = number;
    }

    public boolean isfavorites() {
        return isfavorites;
    }

    public void setIsfavorites(boolean isfavorites) {
        this.isfavorites = isfavorites;
    }
}
