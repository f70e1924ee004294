/*
 * Holds a visit summary shaped like UserCommonAttention: a count as text, one portrait string and
 * a list of nicknames.
 */
package com.vallenia.project.bean;

import java.util.List;

public class UserCommonFans {
	
	/**
	 * Set apart from visit_nickname, so it need not match that list's length.
	 */
	private String visit_count;
	private String visit_portrait;
	private List<String> visit_nickname;
	
	public String getVisit_count() {
		return visit_count;
	}
	public void setVisit_count(String visit_count) {
		this.visit_count = visit_count;
	}
	public String getVisit_portrait() {
		return visit_portrait;
	}
	public void setVisit_portrait(String visit_portrait) {
		this.visit_portrait = visit_portrait;
	}
	public List<String> getVisit_nickname() {
		return visit_nickname;
	}
	public void setVisit_nickname(List<String> visit_nickname) {
		this.visit_nickname = visit_nickname;
	}
	
	

}
