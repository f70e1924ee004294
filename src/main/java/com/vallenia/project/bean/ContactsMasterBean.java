/*
 * A Gson-filled master entry whose only mutable value is isfollow, which setIsfollow can change
 * after parsing.
 */
package com.vallenia.project.bean;

/**
 * A master in the contacts list (filled by Gson).
 */
public class ContactsMasterBean {

    private String userid;
    private String nickname;
    private String portrait;
    /**
     * An int here, while the other beans keep iscard as a String.
     */
    private int iscard;
    private String fans_number;
    private boolean isfollow;

    public String getUserid() {
        return userid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public int getIscard() {
        return iscard;
    }

    public String getFans_number() {
        return fans_number;
    }

    public boolean isIsfollow() {
        return isfollow;
    }

    public void setIsfollow(boolean isfollow) {
        this.isfollow = isfollow;
    }
}
