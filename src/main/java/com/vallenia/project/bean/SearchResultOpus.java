package com.vallenia.project.bean;

/**
 * A work found by the search (filled by Gson).
 */
public class SearchResultOpus {

    private String id;
    private String title;
    private String thumb;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }
}
