package com.vallenia.project.testpersonalcenter.message;

/**
 * One shop message of the mall's "dataList": its date and a body with the goods' name and photo,
 * the text and the order number (empty when the message is not about an order).
 */
public class ShoppingMsgBean {
    private String createDate;
    private BodyBean body;

    public String getCreateDate() {
        return createDate;
    }

    public BodyBean getBody() {
        return body;
    }

    public static class BodyBean {
        private String name;
        private String content;
        private String orderNo;
        private String photo;

        public String getName() {
            return name;
        }

        public String getContent() {
            return content;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public String getPhoto() {
            return photo;
        }
    }
}
