/*
 * Holds the logged-in user's profile and account details as one Serializable record: mostly text
 * fields, three boolean binding flags, getters and setters, and a toString. Nothing is checked or
 * converted, so counts and flags held as text are parsed by the caller.
 */
package com.vallenia.project.bean;

import java.io.Serializable;

/**
 * 当前登录用户信息
 */
public class LoginUserInfo implements Serializable {
    /**
     * An explicit id of 1 keeps the serialization id fixed when members change, so older
     * serialized forms still load; fields missing from them get default values.
     */
    static final long serialVersionUID = 1l;

    /**
     * Text id; compare with equals, not ==.
     */
    private String userid;
    private String nickname;
    private String portrait; // 头像http url
    private String lastdate;// 最后一次登录时间（时间戳）
    private String groups;// 群
    /**
     * Primitives, so false until set; their getters are named getTencent, getSina and getWechat
     * rather than is-style names.
     */
    private boolean tencent; // 是否绑定腾讯账户
    private boolean sina; // 是否绑定新浪账户
    private boolean wechat; // 是否绑定微信账户
    private String sex;
    /**
     * Amount is text; converting it to a number is left to the caller.
     */
    private String amount;
    private String phone;
    private String email;
    private String token;//:登陆后的唯一标识，目前之后提交用
    private String website;
    /**
     * iswatermark is text, not a boolean, so it is tested by string comparison; watermark_name is
     * kept separately.
     */
    private String iswatermark;
    private String watermark_name;
    private String zambia;//喜欢数目
    private String collection;
    private String follow;//关注数
    /**
     * follow_fans and isfollow_fans are separate text fields from the follow and respondents
     * counts.
     */
    private String follow_fans;
    private String respondents;//粉丝数
    private String isfollow_fans;
    private String iscard;//是否艺术家
    /**
     * Separate from token above; setting one does not change the other.
     */
    private String androidtoken;
    /**
     * xinlang and weixin are text fields independent of the sina and wechat booleans; no code here
     * keeps them in step.
     */
    private String xinlang;
    private String weixin;
    private String characte;
    /**
     * point : 0
     */
    private String point;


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

    public String getLastdate() {
        return lastdate;
    }

    public void setLastdate(String lastdate) {
        this.lastdate = lastdate;
    }

    public String getGroups() {
        return groups;
    }

    public void setGroups(String groups) {
        this.groups = groups;
    }

    public boolean getTencent() {
        return tencent;
    }

    public void setTencent(boolean tencent) {
        this.tencent = tencent;
    }

    public boolean getSina() {
        return sina;
    }

    public void setSina(boolean sina) {
        this.sina = sina;
    }

    public boolean getWechat() {
        return wechat;
    }

    public void setWechat(boolean wechat) {
        this.wechat = wechat;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getIswatermark() {
        return iswatermark;
    }

    public void setIswatermark(String iswatermark) {
        this.iswatermark = iswatermark;
    }

    public String getWatermark_name() {
        return watermark_name;
    }

    public void setWatermark_name(String watermark_name) {
        this.watermark_name = watermark_name;
    }

    public String getZambia() {
        return zambia;
    }

    public void setZambia(String zambia) {
        this.zambia = zambia;
    }

    public String getCollection() {
        return collection;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    public String getFollow() {
        return follow;
    }

    public void setFollow(String follow) {
        this.follow = follow;
    }

    public String getFollow_fans() {
        return follow_fans;
    }

    public void setFollow_fans(String follow_fans) {
        this.follow_fans = follow_fans;
    }

    public String getRespondents() {
        return respondents;
    }

    public void setRespondents(String respondents) {
        this.respondents = respondents;
    }

    public String getIsfollow_fans() {
        return isfollow_fans;
    }

    public void setIsfollow_fans(String isfollow_fans) {
        this.isfollow_fans = isfollow_fans;
    }

    public String getIscard() {
        return iscard;
    }

    public void setIscard(String iscard) {
        this.iscard = iscard;
    }

    public String getAndroidtoken() {
        return androidtoken;
    }

    public void setAndroidtoken(String androidtoken) {
        this.androidtoken = androidtoken;
    }

    public String getXinlang() {
        return xinlang;
    }

    public void setXinlang(String xinlang) {
        this.xinlang = xinlang;
    }

    public String getWeixin() {
        return weixin;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    public String getCharacte() {
        return characte;
    }

    public void setCharacte(String characte) {
        this.characte = characte;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    @Override
    public String toString() {
        // Leaves out respondents, xinlang, weixin, characte and point. Booleans are printed inside
        // quotes like the text fields, for example tencent='true'. The output includes the token,
        // phone and email values.
        return "LoginUserInfo{" +
                "userid='" + userid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", portrait='" + portrait + '\'' +
                ", lastdate='" + lastdate + '\'' +
                ", groups='" + groups + '\'' +
                ", tencent='" + tencent + '\'' +
                ", sina='" + sina + '\'' +
                ", wechat='" + wechat + '\'' +
                ", sex='" + sex + '\'' +
                ", amount='" + amount + '\'' +
                ", phone='" + phone + '\'' +
                ", email='" + email + '\'' +
                ", token='" + token + '\'' +
                ", website='" + website + '\'' +
                ", iswatermark='" + iswatermark + '\'' +
                ", watermark_name='" + watermark_name + '\'' +
                ", zambia='" + zambia + '\'' +
                ", collection='" + collection + '\'' +
                ", follow='" + follow + '\'' +
                ", follow_fans='" + follow_fans + '\'' +
                ", isfollow_fans='" + isfollow_fans + '\'' +
                ", iscard='" + iscard + '\'' +
                ", androidtoken='" + androidtoken + '\'' +
                '}';
    }

}
