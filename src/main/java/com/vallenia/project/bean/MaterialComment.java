/*
 * Holds one material comment, filled directly by Gson. Only zambia and iszambia have setters, so
 * those two are the values changed in place after parsing; everything else is fixed.
 */
package com.vallenia.project.bean;

/**
 * A comment on a material (filled by Gson).
 */
public class MaterialComment {

    private String id;
    private String userid;
    private String nickname;
    private String portrait;
    private String inputtime;
    private String content;
    /**
     * zambia is a String, so a new value must be converted to text before setZambia. It is
     * separate from the boolean iszambia, so the two are updated separately.
     */
    private String zambia;
    private boolean iszambia;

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

    public String getInputtime() {
        return inputtime;
    }

    public String getContent() {
        return content;
    }

    public String getZambia() {
        return zambia;
    }

    public void setZambia(String zambia) {
        this.zambia = zambia;
    }

    public boolean getIszambia() {
        return iszambia;
    }

    public void setIszambia(boolean iszambia) {
        this.iszambia = iszambia;
    }
}
