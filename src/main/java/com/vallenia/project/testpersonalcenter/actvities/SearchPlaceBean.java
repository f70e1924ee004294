package com.vallenia.project.testpersonalcenter.actvities;

/**
 * One place found by the map search: its position, name, address and the province, city and
 * district it lies in. The first row of the list is a place with only the title "不显示".
 */
public class SearchPlaceBean {
    private String longitude;
    private String latitude;
    private String title;
    private String text;
    private String provinceName;
    private String cityName;
    private String adName;

    public SearchPlaceBean(String longitude, String latitude, String title, String text, String provinceName, String cityName, String adName) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.title = title;
        this.text = text;
        this.provinceName = provinceName;
        this.cityName = cityName;
        this.adName = adName;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getAdName() {
        return adName;
    }
}
