/*
 * Carries one original work as plain data: its author, its image, text and link, the gallery piece
 * and category it belongs to, and its like count with a like flag. Every field except the flag is
 * a String. Counts therefore stay in whatever text form they were set with. The class has no
 * behaviour beyond its accessors.
 */
package com.vallenia.project.bean;

public class Opus {
	
	/**
	 * Every field starts null, or false for the flag, until its setter runs; nothing here trims,
	 * parses or checks a value.
	 */
	private String id;	//原作ID
	private String userid;
	private String nickname;
	private String portrait;
	private String iscard;	//认证
	private String userurl;	//身份url
	private String thumb;	//原作图
	private String content;	//原作内容
	private String url; 	//原作超链接
	private String painttitle;	//美术馆标题
	private String painturl;
	private String paintid;
	private String fication;	//绘画类型-美术馆
	private String ficationid;
	private String ficationurl;
	private String catid;	//美术馆ID
	/**
	 * Held as text, so the caller must parse it before doing any arithmetic and must allow for
	 * null.
	 */
	private String zambia;	//点赞数量
	private boolean iszambia;	//是否点赞
	private String examine;
	private String comment;
	private String inputtime;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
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
	public String getThumb() {
		return thumb;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getPainttitle() {
		return painttitle;
	}
	public void setPainttitle(String painttitle) {
		this.painttitle = painttitle;
	}
	public String getPainturl() {
		return painturl;
	}
	public void setPainturl(String painturl) {
		this.painturl = painturl;
	}
	public String getPaintid() {
		return paintid;
	}
	public void setPaintid(String paintid) {
		this.paintid = paintid;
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
	public String getCatid() {
		return catid;
	}
	public void setCatid(String catid) {
		this.catid = catid;
	}
	public String getZambia() {
		return zambia;
	}
	public void setZambia(String zambia) {
		this.zambia = zambia;
	}
	/**
	 * The reader for this flag is iszambia(), while the writer is setIszambia. Tools that match
	 * properties by accessor name will not treat the two as one pair, so code reading the flag
	 * calls this method directly.
	 */
	public boolean iszambia() {
		return iszambia;
	}
	public void setIszambia(boolean iszambia) {
		this.iszambia = iszambia;
	}
	public String getExamine() {
		return examine;
	}
	public void setExamine(String examine) {
		this.examine = examine;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getInputtime() {
		return inputtime;
	}
	public void setInputtime(String inputtime) {
		this.inputtime = inputtime;
	}
	
	
	
}
