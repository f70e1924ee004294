/*
 * Holds one article as five strings with getters only. Every field is filled directly by name and
 * left null when the response omits it.
 */
package com.vallenia.project.bean;

/**
 * A news or knowledge article (filled by Gson).
 */
public class News {

    private String id;
    private String title;
    private String thumb;
    private String content;
    private String inputtime;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public String getContent() {
        return content;
    }

    public String getInputtime() {
        return inputtime;
    }
}
