/*
 * Plain holder for one artwork record: text fields for ids, author details, title, counters and
 * listing details, plus two boolean flags, each with a getter and setter. Nothing is parsed or
 * checked, so numbers stay text and the caller converts them.
 */
package com.vallenia.project.bean;

/**
 * 画作
 */
public class Draw {


    /**
     * id : 11
     * catid : 8
     * fication : 1
     * userid : 118
     * iscard : false
     * userurl :
     * title : 画作公开
     * introduce : :&#10;<p>
     * 123123123
     * </p>
     * ficationid : 1
     * url : example/videotest/11.html
     * comment : 0
     * copys : 0
     * examine : 707
     * collection : 0
     * zambia : 0
     * exclusive : 1
     * isexamine : 1
     * consume : 0
     * difficulty : 0
     * isfollow : false
     */

    private String id;
    private String catid;
    private String userid;
    private String nickname;
    private String portrait;
    private String iscard;
    /**
     * Empty in the sample, so an empty string has to be handled as well as null.
     */
    private String userurl;
    private String title;
    /**
     * As in the sample, this can hold HTML markup and character references rather than plain text,
     * so showing it as plain text shows the tags.
     */
    private String introduce;
    private String fication;
    private String ficationid;
    private String ficationurl;
    /**
     * The sample value is a relative path, not a full URL, so it needs a base before loading.
     */
    private String url;
    /**
     * Counters from comment through zambia are text; Integer.parseInt throws NumberFormatException
     * on null or an empty string, so check those before parsing.
     */
    private String comment;
    private String copys;
    private String examine;
    private String collection;
    private String zambia;
    /**
     * exclusive and isexamine hold 1 in the sample but are text, not booleans, so they are tested
     * by string comparison.
     */
    private String exclusive;
    private String thumb;
    private String isexamine;
    private String consume;
    private String difficulty;
    /**
     * inputtime and inputtimes are separate fields; setting one leaves the other unchanged.
     */
    private String inputtime;
    private String inputtimes;
    /**
     * A primitive, so it reads false until set; its getter is named isvideo() to match the field.
     */
    private boolean isvideo;

    //作品列表
    private String issell;
    /**
     * Like issell, the listing fields size, ismounting, price and copys_number are not in the
     * sample record and stay null until set.
     */
    private String size;
    private String ismounting;
    private String price;
    private String copys_number;


    /**
     * Defaults to false until set; unlike isvideo, its getter is isIsfollow().
     */
    private boolean isfollow;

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

    public String getUserurl() {
        return userurl;
    }

    public void setUserurl(String userurl) {
        this.userurl = userurl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getFication() {
        return fication;
    }

    public void setFication(String fication) {
        this.fication = fication;
    }

    public String getFicationid() {
        return ficationid;
    }

    public void setFicationid(String ficationid) {
        this.ficationid = ficationid;
    }

    public String getFicationurl() {
        return ficationurl;
    }

    public void setFicationurl(String ficationurl) {
        this.ficationurl = ficationurl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCopys() {
        return copys;
    }

    public void setCopys(String copys) {
        this.copys = copys;
    }

    public String getExamine() {
        return examine;
    }

    public void setExamine(String examine) {
        this.examine = examine;
    }

    public String getCollection() {
        return collection;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    public String getZambia() {
        return zambia;
    }

    public void setZambia(String zambia) {
        this.zambia = zambia;
    }

    public String getExclusive() {
        return exclusive;
    }

    public void setExclusive(String exclusive) {
        this.exclusive = exclusive;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getIsexamine() {
        return isexamine;
    }

    public void setIsexamine(String isexamine) {
        this.isexamine = isexamine;
    }

    public String getConsume() {
        return consume;
    }

    public void setConsume(String consume) {
        this.consume = consume;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    public String getInputtime() {
        return inputtime;
    }

    public void setInputtime(String inputtime) {
        this.inputtime = inputtime;
    }

    public String getInputtimes() {
        return inputtimes;
    }

    public void setInputtimes(String inputtimes) {
        this.inputtimes = inputtimes;
    }

    public boolean isvideo() {
        return isvideo;
    }

    public void setIsvideo(boolean isvideo) {
        this.isvideo = isvideo;
    }

    public String getIssell() {
        return issell;
    }

    public void setIssell(String issell) {
        this.issell = issell;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getIsmounting() {
        return ismounting;
    }

    public void setIsmounting(String ismounting) {
        this.ismounting = ismounting;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isIsfollow() {
        return isfollow;
    }

    public void setIsfollow(boolean isfollow) {
        this.isfollow = isfollow;
    }

    public String getCopys_number() {
        return copys_number;
    }

    public void setCopys_number(String copys_number) {
        this.copys_number = copys_number;
    }
}
