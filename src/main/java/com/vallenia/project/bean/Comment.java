/*
 * Plain holder for one comment record: every field is text with a getter and setter, and nothing
 * is checked or converted, so values stay exactly as set.
 */
package com.vallenia.project.bean;

/**
 * 评论
 */
public class Comment {

    /**
     * id : 4
     * catid : 6
     * userid : 9
     * iscard : false
     * tuserid : 9
     * ruserid : 0
     * rnickname :
     * riscard : false
     * content : 回复了这个
     */

    private String id;
    private String catid;
    private String userid;
    private String nickname;
    private String portrait;
    /**
     * Held as text even though the sample value is false, so a test must compare strings rather
     * than read a boolean; riscard works the same way.
     */
    private String iscard;
    private String tuserid;
    /**
     * In the sample ruserid is 0 while rnickname is empty, so both a zero id and an empty name can
     * arrive here.
     */
    private String ruserid;
    private String rnickname;
    private String riscard;
    private String content;
    /**
     * tuserstate and inputtime are not in the sample record, so they stay null until set.
     */
    private String tuserstate;

    private String inputtime;

    /**
     * Ids are returned as text, so comparisons need equals, not ==.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCatid() {
        return catid;
    }

    public void setCatid(String catid) {
        this.catid = catid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getIscard() {
        return iscard;
    }

    public void setIscard(String iscard) {
        this.iscard = iscard;
    }

    public String getTuserid() {
        return tuserid;
    }

    public void setTuserid(String tuserid) {
        this.tuserid = tuserid;
    }

    public String getRuserid() {
        return ruserid;
    }

    public void setRuserid(String ruserid) {
        this.ruserid = ruserid;
    }

    public String getRnickname() {
        return rnickname;
    }

    public void setRnickname(String rnickname) {
        this.rnickname = rnickname;
    }

    public String getRiscard() {
        return riscard;
    }

    public void setRiscard(String riscard) {
        this.riscard = riscard;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTuserstate() {
        return tuserstate;
    }

    public void setTuserstate(String tuserstate) {
        this.tuserstate = tuserstate;
    }

    public String getInputtime() {
        return inputtime;
    }

    public void setInputtime(String inputtime) {
        this.inputtime = inputtime;
    }
}
