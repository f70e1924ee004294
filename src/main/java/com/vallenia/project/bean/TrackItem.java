package com.vallenia.project.bean;

/**
 * A drawing (catid 6) or work (catid 61) in the user's browsing track. An item with only
 * addtime set heads the items of one day.
 */
public class TrackItem {

    private String id;
    private String catid;
    private String title;
    private String thumb;
    private String addtime;

    public String getId() {
        return id;
    }

    public String getCatid() {
        return catid;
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

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }
}
