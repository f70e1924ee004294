package com.vallenia.project.bean;

/**
 * A work on a user's home page (filled by Gson).
 */
public class UserOpus {

    private String id;
    private String images;

    public String getId() {
        return id;
    }

    public String getImages() {
        return images;
    }
}
