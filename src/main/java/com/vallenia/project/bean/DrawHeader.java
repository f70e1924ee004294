/*
 * Plain holder for the gallery header record: ten text fields with getters and setters, no checks
 * or conversion.
 */
package com.vallenia.project.bean;

/**
 * 画廊头部信息
 */
public class DrawHeader {

    /**
     * id : 1
     * type : 1
     * contentid : 0
     * weburl :
     * images :
     * paint_portrait :
     * copys_portrait :
     */

    private String id;
    /**
     * type and contentid are numbers held as text; the sample has type 1 and contentid 0.
     */
    private String type;
    private String contentid;
    /**
     * weburl, images and both portrait fields are empty strings in the sample, so an empty value,
     * not only null, has to be handled.
     */
    private String weburl;
    private String images;
    /**
     * hotimg, darenimg and dynamicimg are not in the sample and stay null until set.
     */
    private String hotimg;
    private String darenimg;
    private String dynamicimg;
    private String paint_portrait;
    private String copys_portrait;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContentid() {
        return contentid;
    }

    public void setContentid(String contentid) {
        this.contentid = contentid;
    }

    public String getWeburl() {
        return weburl;
    }

    public void setWeburl(String weburl) {
        this.weburl = weburl;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getHotimg() {
        return hotimg;
    }

    public void setHotimg(String hotimg) {
        this.hotimg = hotimg;
    }

    public String getDarenimg() {
        return darenimg;
    }

    public void setDarenimg(String darenimg) {
        this.darenimg = darenimg;
    }

    public String getDynamicimg() {
        return dynamicimg;
    }

    public void setDynamicimg(String dynamicimg) {
        this.dynamicimg = dynamicimg;
    }

    public String getPaint_portrait() {
        return paint_portrait;
    }

    public void setPaint_portrait(String paint_portrait) {
        this.paint_portrait = paint_portrait;
    }

    public String getCopys_portrait() {
        return copys_portrait;
    }

    public void setCopys_portrait(String copys_portrait) {
        this.copys_portrait = copys_portrait;
    }
}
