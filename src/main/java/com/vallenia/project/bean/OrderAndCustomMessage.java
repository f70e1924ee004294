package com.vallenia.project.bean;

/**
 * An order or custom-drawing notice; comeFrom tells which (filled by Gson).
 */
public class OrderAndCustomMessage {

    private String photo;
    private String title;
    private String content;
    private String comeFrom;

    public String getPhoto() {
        return photo;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getComeFrom() {
        return comeFrom;
    }
}
