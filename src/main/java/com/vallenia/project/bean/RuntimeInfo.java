/*
 * Keeps a latitude and longitude pair as floats, plus two separate sets of province, city and area
 * names, one prefixed cur and one prefixed pos. Each value is set independently of the others.
 */
package com.vallenia.project.bean;

import java.io.Serializable;

/**
 * 用于运行时的基本定位信息
 * 
 */

public class RuntimeInfo implements Serializable {
	
	/**
	 * Both coordinates default to 0.0 when never set, and 0.0 is also a real position, so zero
	 * alone does not show that no location was stored. A float keeps only about seven significant
	 * digits.
	 */
	private float latitude;
	private float longitude;
	private String curProvince;
	private String curCity;
	private String curArea;
	private String posProvince;
	private String posCity;
	private String posArea;

	public float getLatitude() {
		return latitude;
	}

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public String getCurProvince() {
		return curProvince;
	}

	public void setCurProvince(String curProvince) {
		this.curProvince = curProvince;
	}

	public String getCurCity() {
		return curCity;
	}

	public void setCurCity(String curCity) {
		this.curCity = curCity;
	}

	public String getCurArea() {
		return curArea;
	}

	public void setCurArea(String curArea) {
		this.curArea = curArea;
	}

	public String getPosProvince() {
		return posProvince;
	}

	public void setPosProvince(String posProvince) {
		this.posProvince = posProvince;
	}

	public String getPosCity() {
		return posCity;
	}

	public void setPosCity(String posCity) {
		this.posCity = posCity;
	}

	public String getPosArea() {
		return posArea;
	}

	public void setPosArea(String posArea) {
		this.posArea = posArea;
	}
}
