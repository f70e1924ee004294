/*
 * Holds one dynamic of a followed user as Gson parses it; Gson fills the private fields by name,
 * so renaming a field breaks the mapping. Everything except iscollection and iszambia arrives as a
 * string. Only zambia, iscollection and iszambia have setters, so those three are the only values
 * that can change after parsing.
 */
package com.vallenia.project.bean;

/**
 * One item of the followed users' dynamics (filled by Gson).
 */
public class AttDynamicsBean {

    private String id;
    private String userid;
    private String nickname;
    private String portrait;
    private String addtime;
    private String iscard;
    private String catid;
    private String thumb;
    private String title;
    private String introduce;
    private String zambia;
    private String message;
    private String share;
    /**
     * JSON without these keys leaves them false, since Gson skips absent fields.
     */
    private boolean iscollection;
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

    public String getAddtime() {
        return addtime;
    }

    public String getIscard() {
        return iscard;
    }

    public String getCatid() {
        return catid;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getZambia() {
        return zambia;
    }

    /**
     * The only String setter; the other text fields are fixed once parsed.
     */
    public void setZambia(String zambia) {
        this.zambia = zambia;
    }

    public String getMessage() {
        return message;
    }

    public String getShare() {
        return share;
    }

    public boolean isIscollection() {
        return iscollection;
    }

    public void setIscollection(boolean iscollection) {
        this.iscollection = iscollection;
    }

    public boolean isIszambia() {
        return iszambia;
    }

    public void setIszambia(boolean iszambia) {
        this.iszambia = iszambia;
    }
}
