package com.vallenia.project.bean;

/**
 * One banner page: the image it shows.
 */
public class BannerBean {

    private String images;

    public BannerBean(String images) {
        this.images = images;
    }

    public String getImages() {
        return images;
    }
}
