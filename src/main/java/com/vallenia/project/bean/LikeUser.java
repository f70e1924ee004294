/*
 * Describes one liking user through its constructor rather than through parsing. With no setters,
 * the four values are fixed once the object is built.
 */
package com.vallenia.project.bean;

/**
 * A user who liked a drawing or work.
 */
public class LikeUser {

    private String userid;
    private String nickname;
    private String portrait;
    private String iscard;

    /**
     * Keeps each argument exactly as passed, nulls included, and the getters return them
     * unchanged.
     */
    public LikeUser(String userid, String nickname, String portrait, String iscard) {
        this.userid = userid;
        this.nickname = nickname;
        this.portrait = portrait;
        this.iscard = iscard;
    }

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
}
