/*
 * Holds a respondents summary: a count kept as text, one portrait string and a list of nicknames,
 * each stored as given.
 */
package com.vallenia.project.bean;

import java.util.List;

public class UserCommonAttention {
	
	/**
	 * Set separately from the nickname list, so it need not equal that list's size.
	 */
	private String respondents_count;	//数量
	private String respondents_portrait;
	private List<String> respondents_nickname;
	
	public String getRespondents_count() {
		return respondents_count;
	}
	public void setRespondents_count(String respondents_count) {
		this.respondents_count = respondents_count;
	}
	public String getRespondents_portrait() {
		return respondents_portrait;
	}
	public void setRespondents_portrait(String respondents_portrait) {
		this.respondents_portrait = respondents_portrait;
	}
	public List<String> getRespondents_nickname() {
		return respondents_nickname;
	}
	public void setRespondents_nickname(List<String> respondents_nickname) {
		this.respondents_nickname = respondents_nickname;
	}
	
	

}
