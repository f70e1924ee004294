package com.vallenia.project.testpersonalcenter.message;

/**
 * One notice: who (userid, nickname, portrait) did what (type: 1 followed, 2 commented, 3 liked,
 * 4 collected, 5 shared, 6 invited, 7 uploaded a work) on which item (catid 6 drawing, 61 work,
 * 10 user; newsid its id, tuserid its owner). ruserid is "0" for a comment that answers nobody.
 * thumb is an image address, a text, or empty for a follow (then isfollow tells the follow-back
 * state).
 */
public class NoticeBean {
    private String id;
    private String userid;
    private String nickname;
    private String portrait;
    private String type;
    private String catid;
    private String newsid;
    private String tuserid;
    private String ruserid;
    private String title;
    private String thumb;
    private String addtime;
    private boolean isfollow;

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

    public String getType() {
        return type;
    }

    public String getCatid() {
        return catid;
    }

    public String getNewsid() {
        return newsid;
    }

    public String getTuserid() {
        return tuserid;
    }

    public String getRuserid() {
        return ruserid;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public String getAddtime() {
        return addtime;
    }

    public boolean isIsfollow() {
        return isfollow;
    }

    public void setIsfollow(boolean isfollow) {
        this.isfollow = isfollow;
    }
}
