/*
 * Holds a logged-in user's profile as plain fields, filled one by one through its setters, and
 * turns itself into a LoginUserInfo through toLoginUserInfo. The conversion copies values field
 * for field into a new object. The one change is that the groups list is flattened into a single
 * comma-separated string. Nothing is validated or null-checked, and the instance shares no state
 * beyond its own fields. A value only reaches the result if its setter has run before the
 * conversion is called.
 */
package com.vallenia.project.bean;

import java.util.ArrayList;

/**
 * 登录用户信息
 */

public class LoginUserInfoDelegate {
	
	private String userid;
	private String nickname;
	private String portrait;
	private String lastdate;	//最后更新时间
	/**
	 * The getter and setter pass this same list reference through without copying. A caller that
	 * changes the list afterwards changes what the next toLoginUserInfo call joins.
	 */
	private ArrayList<String> groups;	//用户圈子
	private boolean tencent;	//腾讯微博绑定状态
	private boolean sina;	//新浪微博绑定状态
	private boolean wechat;
	private String sex;
	private String amount;
	private String phone;
	private String email;
	private String token;	//用户token
	private String website;
	private String iswatermark;
	private String watermark_name;
	private String zambia;
	private String collection;
	private String follow;
	private String follow_fans;
	private String respondents;	//观众总数
	
	private String visit_number;	//访客数量
	private String isfollow_fans;	//是否是关注
	private String iscard;
	private String androidtoken;
	private String xinlang;
	private String weixin;
	private String characte;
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
	public ArrayList<String> getGroups() {
		return groups;
	}
	public void setGroups(ArrayList<String> groups) {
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
	public String getVisit_number() {
		return visit_number;
	}
	public void setVisit_number(String visit_number) {
		this.visit_number = visit_number;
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
	
	
	
	/**
	 * Builds a fresh LoginUserInfo on every call. It holds the same immutable String values plus
	 * its own joined groups string, so setter calls made here after the conversion do not alter a
	 * result already returned.
	 */
	public LoginUserInfo toLoginUserInfo(){
		
		LoginUserInfo info = new LoginUserInfo();
		
		info.setUserid(userid);
		info.setNickname(nickname);
		info.setPortrait(portrait);
		info.setLastdate(lastdate);
		// 圈子列表拼成逗号分隔的字符串
		StringBuilder sb = new StringBuilder();
		if (groups != null) {
			for (String group : groups) {
				sb.append(group);
				sb.append(",");
			}
		}
		// This length check covers a null or empty list: the builder stays empty and setGroups is
		// not called, so LoginUserInfo keeps its own default for groups. A list holding only ""
		// gives the builder "," of length 1, which is trimmed to "" and then set.
		if(sb.length() > 0){
			sb.deleteCharAt(sb.length() - 1);
			info.setGroups(sb.toString());
		}
		// The remaining values are passed through without conversion, nulls included. A field that
		// was never set arrives as null, or as false for the three boolean flags.
		info.setTencent(tencent);
		info.setSina(sina);
		info.setWechat(wechat);
		info.setSex(sex);
		info.setAmount(amount);
		info.setPhone(phone);
		info.setEmail(email);
		info.setToken(token);
		info.setWebsite(website);
		info.setIswatermark(iswatermark);
		info.setWatermark_name(watermark_name);
		info.setZambia(zambia);
		info.setCollection(collection);
		info.setFollow(follow);
		info.setFollow_fans(follow_fans);
		info.setRespondents(respondents);
		info.setIsfollow_fans(isfollow_fans);
		info.setIscard(iscard);
		info.setAndroidtoken(androidtoken);
		info.setXinlang(xinlang);
		info.setWeixin(weixin);
		info.setCharacte(characte);
		info.setPoint(point);
		
		return info;
	}

}
