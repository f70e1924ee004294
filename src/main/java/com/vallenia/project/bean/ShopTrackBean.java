package com.vallenia.project.bean;

/**
 * A shop good in the user's browsing track (filled by Gson).
 */
public class ShopTrackBean {

    private String name;
    private String photo;

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }
}
