package com.vallenia.project.bean;

/**
 * A shop good the user looked at (filled by Gson).
 */
public class GoodScan {

    private String goodsId;
    private String name;
    private String photo;
    private String price;

    public String getGoodsId() {
        return goodsId;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPrice() {
        return price;
    }
}
