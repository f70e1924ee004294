package com.vallenia.project.bean;

/**
 * A saved draft of a drawing (filled by Gson).
 */
public class Draft {

    private String draftid;
    private String title;
    private String thumb;

    public String getDraftid() {
        return draftid;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }
}
