/*
 * Holds one comment notice as Gson parses it. Every field is a String with only a getter, so an
 * instance never changes after parsing, and catid must be compared as text, such as "6" or "61".
 */
package com.vallenia.project.bean;

/**
 * A comment notice on a drawing (catid 6) or a work (catid 61) (filled by Gson).
 */
public class CommentMessage {

    private String id;
    private String userid;
    private String nickname;
    private String portrait;
    private String iscard;
    private String isalt;
    private String catid;
    private String newsid;
    private String tuserid;
    private String title;
    private String content;
    private String addtime;

    public String getId() {
        return id;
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

    public String getIsalt() {
        return isalt;
    }

    /**
     * Comparisons need equals on the text: a catid of "61" does not equal "6".
     */
    public String getCatid() {
        return catid;
    }

    public String getNewsid() {
        return newsid;
    }

    public String getTuserid() {
        return tuserid;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getAddtime() {
        return addtime;
    }
}
