/*
 * Holds one material entry as six string fields with plain accessors and no validation; toString
 * lists every field in declaration order.
 */
package com.vallenia.project.bean;

public class Material {
	
	private String keyname;
	private String number;
	private String keyid;
	private String thumb;
	private String name;
	private String model;
	public String getKeyname() {
		return keyname;
	}
	public void setKeyname(String keyname) {
		this.keyname = keyname;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getKeyid() {
		return keyid;
	}
	public void setKeyid(String keyid) {
		this.keyid = keyid;
	}
	public String getThumb() {
		return thumb;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
	/**
	 * Each value is wrapped in single quotes, so a null field prints as keyname='null' and looks
	 * the same as the literal string "null".
	 */
	@Override
	public String toString() {
		return "Material{" +
				"keyname='" + keyname + '\'' +
				", number='" + number + '\'' +
				", keyid='" + keyid + '\'' +
				", thumb='" + thumb + '\'' +
				", name='" + name + '\'' +
				", model='" + model + '\'' +
				'}';
	}
}
