package com.vallenia.project.test.search;

import java.util.List;

/**
 * A recommended user to follow ("recommend_list" on the home page, the contacts header and the
 * interest list). iscard is a number: 3 and 4 pick the member badges.
 */
public class RecommendBean {
    private String userid;
    private String nickname;
    private String portrait;
    private int iscard;
    private List<String> groups;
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

    public int getIscard() {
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
