/*
 * Holds one user found by search. The follow flag here is named isfollow, not isfollow_fans as in
 * Friend or UserScan, so it reads a different response key.
 */
package com.vallenia.project.bean;

import java.util.List;

/**
 * A user found by the search (filled by Gson).
 */
public class SearchResultUser {

    private String userid;
    private String nickname;
    private String portrait;
    private String iscard;
    private List<String> groups;
    /**
     * This is the only field with a setter, so the follow button can update it in place after the
     * user taps it.
     */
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

    public String getIscard() {
        return iscard;
    }

    public List<String> getGroups() {
        return groups;
    }

    public boolean isfollow() {
        return isfollow;
    }

    public void setIsfollow(boolean isfollow) {
        this.isfollow = isfollow;
    }
}
