/*
 * A read-only notice parsed by Gson: each field is a String with a getter and no setter, so newsid
 * and copysid stay text and never change after parsing.
 */
package com.vallenia.project.bean;

/**
 * A notice that someone made a work (copysid) after a drawing (newsid) (filled by Gson).
 */
public class CopyMessage {

    private String id;
    private String userid;
    private String nickname;
    private String portrait;
    private String iscard;
    private String title;
    private String newsid;
    private String copysid;
    /**
     * addtime is kept as text; the class does no date parsing.
     */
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

    public String getTitle() {
        return title;
    }

    public String getNewsid() {
        return newsid;
    }

    public String getCopysid() {
        return copysid;
    }

    public String getAddtime() {
        return addtime;
    }
}
