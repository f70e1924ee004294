package com.vallenia.project.bean;

/**
 * An advertisement on the start screen and the home page (filled by Gson).
 */
public class StartAdvertisement {

    private String images;
    private String url;
    private String title;

    public String getImages() {
        return images;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
