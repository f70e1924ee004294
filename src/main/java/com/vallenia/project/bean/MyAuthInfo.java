/*
 * Holds the certification data that was submitted, with getters only, so it is a read-only
 * snapshot of the response. The counts and the price are kept as strings, so any numeric use must
 * parse them first.
 */
package com.vallenia.project.bean;

import java.util.List;

/**
 * The user's painter certification as last submitted (filled by Gson).
 */
public class MyAuthInfo {

    private String iscard;
    private String painting_count;
    private String copys_count;
    private String images;
    private String price;
    private String name;
    private String qq;
    private String weixin;
    /**
     * specialty and specialtyid are two separate lists. Nothing here ties their sizes or order
     * together, so code that pairs them by index should check that both are the same length.
     */
    private List<String> specialty;
    private List<String> specialtyid;
    /**
     * The region is kept as three separate strings, not as one combined value.
     */
    private String province;
    private String city;
    private String area;

    public String getIscard() {
        return iscard;
    }

    public String getPainting_count() {
        return painting_count;
    }

    public String getCopys_count() {
        return copys_count;
    }

    public String getImages() {
        return images;
    }

    public String getPrice() {
        return price;
    }

    public String getName() {
        return name;
    }

    public String getQq() {
        return qq;
    }

    public String getWeixin() {
        return weixin;
    }

    public List<String> getSpecialty() {
        return specialty;
    }

    public List<String> getSpecialtyid() {
        return specialtyid;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getArea() {
        return area;
    }
}
