/*
 * Holds one visited user inside UserDetail's visit_all_list. Its shape matches Friend's, minus the
 * work thumbnails.
 */
package com.vallenia.project.bean;

import java.util.List;

/**
 * A user recently visited by the user shown (filled by Gson).
 */
public class UserScan {

    private String userid;
    private String nickname;
    private String portrait;
    private String iscard;
    private List<String> groups;
    /**
     * This is the only field with a setter, so a follow toggled from this list can be shown by
     * changing the flag in place.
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

    public boolean isfollow_fans() {
        return isfollow_fans;
    }

    public void setIsfollow_fans(boolean isfollow_fans) {
        this.isfollow_fans = isfollow_fans;
    }
}
