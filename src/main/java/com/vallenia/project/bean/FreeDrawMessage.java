package com.vallenia.project.bean;

/**
 * A comment notice on a free drawing request (filled by Gson).
 */
public class FreeDrawMessage {

    private String objectId;
    private String name;
    private String photo;
    private String fromName;
    private String content;

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getFromName() {
        return fromName;
    }

    public String getContent() {
        return content;
    }
}
