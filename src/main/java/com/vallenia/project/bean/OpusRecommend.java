package com.vallenia.project.bean;

/**
 * A drawing recommended in a work's detail (filled by Gson).
 */
public class OpusRecommend {

    private String id;
    private String title;
    private String thumb;
    private String introduce;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public String getIntroduce() {
        return introduce;
    }
}
