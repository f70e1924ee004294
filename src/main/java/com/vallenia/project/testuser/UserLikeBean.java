/*
 * Carries one liker's fields. Nothing in the class assigns them except setIsfollow, so isfollow is
 * the only value that can change once the object is filled. getGroups returns the groups list of
 * strings as it is held.
 */
package com.vallenia.project.testuser;

import java.util.List;

/**
 * A user who liked a profile. iscard is a string ("3" marks a member).
 */
public class UserLikeBean {
    private String userid;
    private String nickname;
    private String portrait;
    private String iscard;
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

    public String getIscard() {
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
