// Plain stand-in for the Qiyu customer-service SDK (com.qiyukf.unicorn.api), which no registry
// serves: the product card of a service request, made with its Builder.
package com.qiyukf.unicorn.api;

public class ProductDetail {
    private String picture;
    private String title;
    private String note;
    private String url;
    private String desc;
    private int show;
    private boolean alwaysSend;

    public static class Builder {
        private final ProductDetail detail = new ProductDetail();

        public Builder setPicture(String picture) {
            detail.picture = picture;
            return this;
        }

        public Builder setTitle(String title) {
            detail.title = title;
            return this;
        }

        public Builder setNote(String note) {
            detail.note = note;
            return this;
        }

        public Builder setUrl(String url) {
            detail.url = url;
            return this;
        }

        public Builder setDesc(String desc) {
            detail.desc = desc;
            return this;
        }

        public Builder setShow(int show) {
            detail.show = show;
            return this;
        }

        public Builder setAlwaysSend(boolean alwaysSend) {
            detail.alwaysSend = alwaysSend;
            return this;
        }

        public ProductDetail create() {
            return detail;
        }
    }
}
