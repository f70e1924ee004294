package com.vallenia.project.bean;

/**
 * A thumbnail of a user's drawing in the contacts lists (filled by Gson).
 */
public class Image {

    private String thumb;

    public String getThumb() {
        return thumb;
    }
}
