package com.vallenia.project.bean;

/**
 * A recommended shop good on the home page (filled by Gson).
 */
public class CommodityRecoBean {

    private String goodsId;
    private String name;
    private String photo;

    public String getGoodsId() {
        return goodsId;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }
}
