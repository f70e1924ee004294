package com.vallenia.project.testauth;

/**
 * A user in the contacts list filtered by specialty. iscard is a string ("3", "4" mark members);
 * fans_number is shown with a "粉丝" suffix.
 */
public class FriendSpecialtyBean {
    private String userid;
    private String nickname;
    private String portrait;
    private String iscard;
    private String fans_number;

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

    public String getFans_number() {
        return fans_number;
    }
}
