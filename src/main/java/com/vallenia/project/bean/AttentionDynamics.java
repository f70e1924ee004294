/*
 * A Gson-filled record of one followed user's post. Like AttDynamicsBean it has setters only for
 * zambia, iscollection and iszambia, but its flag getters are named iscollection(), iszambia() and
 * ispainting() instead of the isIs form. ispainting has no setter, so whether the post is a
 * drawing or a work is fixed by the parsed data.
 */
package com.vallenia.project.bean;

/**
 * One dynamic of a followed user, a drawing (ispainting) or a work (filled by Gson).
 */
public class AttentionDynamics {

    private String id;
    private String userid;
    private String nickname;
    private String portrait;
    private String iscard;
    private String addtime;
    private String title;
    /**
     * Kept apart from title; each comes from its own JSON key.
     */
    private String painttitle;
    private String thumb;
    private String introduce;
    private String zambia;
    private String comment;
    /**
     * copys, collection and examine are held as strings, so callers must parse them before doing
     * any arithmetic.
     */
    private String copys;
    private String collection;
    private String examine;
    private boolean iscollection;
    private boolean iszambia;
    /**
     * False when the key is absent, which reads as a work rather than a drawing.
     */
    private boolean ispainting;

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

    public String getAddtime() {
        return addtime;
    }

    public String getTitle() {
        return title;
    }

    public String getPainttitle() {
        return painttitle;
    }

    public String getThumb() {
        return thumb;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getZambia() {
        return zambia;
    }

    public void setZambia(String zambia) {
        this.zambia = zambia;
    }

    public String getComment() {
        return comment;
    }

    public String getCopys() {
        return copys;
    }

    public String getCollection() {
        return collection;
    }

    public String getExamine() {
        return examine;
    }

    public boolean iscollection() {
        return iscollection;
    }

    public void setIscollection(boolean iscollection) {
        this.iscollection = iscollection;
    }

    public boolean iszambia() {
        return iszambia;
    }

    public void setIszambia(boolean iszambia) {
        this.iszambia = iszambia;
    }

    public boolean ispainting() {
        return ispainting;
    }
}
