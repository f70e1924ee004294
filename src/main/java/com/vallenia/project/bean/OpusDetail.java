/*
 * Holds the full record of one work. This covers its own ids and text, its author, and the gallery
 * piece it relates to. It also holds a list of Material entries, like and collection counts with
 * two boolean flags, a list of LikeUser entries, and recommendations grouped as a list of lists.
 * Values are stored exactly as given. Lists may be null or empty, and counts are strings the
 * caller must parse.
 */
package com.vallenia.project.bean;

import java.util.List;

public class OpusDetail {
	
	/**
	 * All String fields start null until set and are never trimmed, parsed or checked here.
	 */
	private String id;
	private String newsid;
	private String userid;	//原作作者ID
	private String nickname;
	private String portrait;
	private String iscard;	//认证
	private String painttitle;	//美术馆标题
	private String paintthumb;
	private String paintcontent;
	private String paintuserid;
	private String paintid;
	private String fication;	//绘画类型 - 美术馆
	private String ficationid;
	/**
	 * Stored and returned by reference with no copy; it is null when never set, so check for null
	 * before iterating.
	 */
	private List<Material> material;
	private String thumb;
	private String content;
	private String score;
	private String zambia;
	private String collection;
	/**
	 * Both flags default to false. Their readers are iszambia() and iscollection(), named
	 * differently from setIszambia and setIscollection, so tools that match properties by accessor
	 * name do not pair them.
	 */
	private boolean iszambia;
	private boolean iscollection;
	private String examine;
	private String comment;
	private String inputtime;
	/**
	 * Set independently of the zambia count above, so this list's size need not equal that count.
	 */
	private List<LikeUser> zambia_list;
	/**
	 * Two levels: the outer list holds inner lists of OpusRecommend items. Either level may be
	 * null or empty, since nothing here fills or checks them.
	 */
	private List<List<OpusRecommend>> recommend;
	
	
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

	public String getPainttitle() {
		return painttitle;
	}

	public void setPainttitle(String painttitle) {
		this.painttitle = painttitle;
	}

	public String getPaintthumb() {
		return paintthumb;
	}

	public void setPaintthumb(String paintthumb) {
		this.paintthumb = paintthumb;
	}

	public String getPaintcontent() {
		return paintcontent;
	}

	public void setPaintcontent(String paintcontent) {
		this.paintcontent = paintcontent;
	}

	public String getPaintuserid() {
		return paintuserid;
	}

	public void setPaintuserid(String paintuserid) {
		this.paintuserid = paintuserid;
	}

	public String getPaintid() {
		return paintid;
	}

	public void setPaintid(String paintid) {
		this.paintid = paintid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNewsid() {
		return newsid;
	}

	public void setNewsid(String newsid) {
		this.newsid = newsid;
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

	public List<Material> getMaterial() {
		return material;
	}

	public void setMaterial(List<Material> material) {
		this.material = material;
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

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getZambia() {
		return zambia;
	}

	public void setZambia(String zambia) {
		this.zambia = zambia;
	}

	public boolean iszambia() {
		return iszambia;
	}

	public void setIszambia(boolean iszambia) {
		this.iszambia = iszambia;
	}

	public String getCollection() {
		return collection;
	}

	public void setCollection(String collection) {
		this.collection = collection;
	}

	public boolean iscollection() {
		return iscollection;
	}

	public void setIscollection(boolean iscollection) {
		this.iscollection = iscollection;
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

	public List<LikeUser> getZambia_list() {
		return zambia_list;
	}

	public void setZambia_list(List<LikeUser> zambia_list) {
		this.zambia_list = zambia_list;
	}

	public List<List<OpusRecommend>> getRecommend() {
		return recommend;
	}

	public void setRecommend(List<List<OpusRecommend>> recommend) {
		this.recommend = recommend;
	}
	
	

}
