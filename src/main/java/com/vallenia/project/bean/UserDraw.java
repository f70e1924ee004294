package com.vallenia.project.bean;

/**
 * A drawing on a user's home page (filled by Gson).
 */
public class UserDraw {

    private String id;
    private String thumb;

    public String getId() {
        return id;
    }

    public String getThumb() {
        return thumb;
    }
}
