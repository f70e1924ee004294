package com.vallenia.project.bean;

/**
 * The painter behind a drawing or work: photo and order counts (filled by Gson).
 */
public class DrawerDetail {

    private String photo;
    private int meetNum;
    private int aboutNum;

    public String getPhoto() {
        return photo;
    }

    public int getMeetNum() {
        return meetNum;
    }

    public int getAboutNum() {
        return aboutNum;
    }
}
