package com.vallenia.project.bean;

/**
 * An entry of the home page's "my favourites" block (filled by Gson).
 */
public class AfavoriteBean {

    private String id;
    private String name;
    private String cover;
    private String major;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getMajor() {
        return major;
    }
}
