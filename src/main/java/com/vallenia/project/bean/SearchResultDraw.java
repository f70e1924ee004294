package com.vallenia.project.bean;

/**
 * A drawing found by the search (filled by Gson).
 */
public class SearchResultDraw {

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
