package com.vallenia.project.bean;

/**
 * A work that uses a material (filled by Gson).
 */
public class MaterialOpus {

    private String id;
    private String images;
    private String content;

    public String getId() {
        return id;
    }

    public String getImages() {
        return images;
    }

    public String getContent() {
        return content;
    }
}
