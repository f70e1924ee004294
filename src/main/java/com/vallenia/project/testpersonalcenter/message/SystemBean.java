package com.vallenia.project.testpersonalcenter.message;

/**
 * One system message. A non-empty url opens that page; otherwise catid and newsid name the item
 * it is about (6 a drawing, 61 a user).
 */
public class SystemBean {
    private String id;
    private String title;
    private String content;
    private String thumb;
    private String url;
    private String catid;
    private String newsid;
    private String addtime;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getThumb() {
        return thumb;
    }

    public String getUrl() {
        return url;
    }

    public String getCatid() {
        return catid;
    }

    public String getNewsid() {
        return newsid;
    }

    public String getAddtime() {
        return addtime;
    }
}
