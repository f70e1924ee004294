package com.vallenia.project.bean;

/**
 * A highlight (a tag with its drawings) (filled by Gson).
 */
public class HighLight {

    private String id;
    private String keyname;
    private String thumb;
    private String number;

    public String getId() {
        return id;
    }

    public String getKeyname() {
        return keyname;
    }

    public String getThumb() {
        return thumb;
    }

    public String getNumber() {
        return number;
    }
}
