package com.vallenia.project.testdrawdetails.recommatt;

import java.util.List;

/**
 * A user recommended for following on a drawing. iscard is a number: 3 and 4 pick the member
 * badges.
 */
public class DrawRecommAttBean {
    private String userid;
    private String nickname;
    private String portrait;
    private int iscard;
    private List<String> groups;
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

    public List<String> getGroups() {
        return groups;
    }

    public boolean isIsfollow() {
        return isfollow;
    }

    public void setIsfollow(boolean isfollow) {
        this.isfollow = isfollow;
    }
}
