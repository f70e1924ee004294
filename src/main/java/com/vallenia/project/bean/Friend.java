/*
 * Holds one user of a contact list together with that user's work thumbnails. Gson fills the
 * fields directly, so the getter names, such as isfollow_fans(), do not affect parsing.
 */
package com.vallenia.project.bean;

import java.util.List;

/**
 * A user in the friend, like, recommend and same-city lists (filled by Gson).
 */
public class Friend {

    private String userid;
    private String nickname;
    private String portrait;
    private String iscard;
    private List<String> groups;
    /**
     * Thumbnails of the user's works.
     */
    private List<Image> list;
    /**
     * This is the only field with a setter, so it is the one value that can be changed in place
     * after parsing; all other fields stay as the response gave them.
     */
    private boolean isfollow_fans;

    public String getUserid() {
        return userid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getIscard() {
        return iscard;
    }

    public List<String> getGroups() {
        return groups;
    }

    public List<Image> getList() {
        return list;
    }

    public boolean isfollow_fans() {
        return isfollow_fans;
    }

    public void setIsfollow_fans(boolean isfollow_fans) {
        this.isfollow_fans = isfollow_fans;
    }
}
