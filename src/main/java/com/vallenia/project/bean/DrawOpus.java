package com.vallenia.project.bean;

/**
 * A work made after a drawing, in the drawing's detail (filled by Gson).
 */
public class DrawOpus {

    private String id;
    private String userid;
    private String thumb;
    private String content;

    public String getId() {
        return id;
    }

    public String getUserid() {
        return userid;
    }

    public String getThumb() {
        return thumb;
    }

    public String getContent() {
        return content;
    }
}
