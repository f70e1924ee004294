/*
 * Groups browsing-history items under two time strings; toString prints the list through each
 * item's own toString.
 */
package com.vallenia.project.bean;

import java.util.List;

/**
 * 我的 -》最近浏览 实体对象
 */

public class MyTrack {
	
	private String addtimes;
	private String addtimest;
	/**
	 * Null when never set; toString then prints list=null.
	 */
	private List<TrackItem> list;
	public String getAddtimes() {
		return addtimes;
	}
	public void setAddtimes(String addtimes) {
		this.addtimes = addtimes;
	}
	public String getAddtimest() {
		return addtimest;
	}
	public void setAddtimest(String addtimest) {
		this.addtimest = addtimest;
	}
	public List<TrackItem> getList() {
		return list;
	}
	public void setList(List<TrackItem> list) {
		this.list = list;
	}
	@Override
	public String toString() {
		return "MyTrack{" +
				"addtimes='" + addtimes + '\'' +
				", addtimest='" + addtimest + '\'' +
				", list=" + list +
				'}';
	}
	
}
