/*
 * Holds one collected item, filled directly by Gson. The fields are read-only except the
 * collection flag.
 */
package com.vallenia.project.bean;

/**
 * A drawing (catid 6) or work (catid 61) the user collected (filled by Gson).
 */
public class MyCollection {

    private String userid;
    private String nickname;
    private String portrait;
    private String iscard;
    /**
     * catid is a String, so it must be compared as text (for example "6".equals(catid)); a null
     * catid matches neither kind.
     */
    private String catid;
    private String newsid;
    private String title;
    private String thumb;
    private String addtime;
    /**
     * This is the only field with a setter. Cancelling or restoring a collection can flip it on
     * this object without refetching the list.
     */
    private boolean collection;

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

    public String getCatid() {
        return catid;
    }

    public String getNewsid() {
        return newsid;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public String getAddtime() {
        return addtime;
    }

    public boolean isCollection() {
        return collection;
    }

    public void setCollection(boolean collection) {
        this.collection = collection;
    }
}
