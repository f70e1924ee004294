/*
 * Holds one similar drawing as plain strings that only have getters, so the values come from
 * deserialization alone; any key missing from the response leaves its field null.
 */
package com.vallenia.project.bean;

/**
 * A drawing similar to the one shown (filled by Gson).
 */
public class DrawSimilar {

    private String id;
    private String userid;
    private String nickname;
    private String portrait;
    private String thumb;
    private String title;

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

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }
}
