package com.vallenia.project.testpersonalcenter;

/**
 * Answer of the mall's member/authBalance.html: the prices of a certification under "authCost".
 * A discount of 0 means no discount; the discounted prices are whole numbers, the yearly
 * original price is shown as text.
 */
public class PersonalPayBean {
    private AuthCostBean authCost;

    public AuthCostBean getAuthCost() {
        return authCost;
    }

    public static class AuthCostBean {
        private String yearPrice;
        private int yearDiscount;
        private int yearDiscountaPrice;
        private int halfPrice;
        private int halfDiscount;
        private int halfDiscountaPrice;

        public String getYearPrice() {
            return yearPrice;
        }

        public int getYearDiscount() {
            return yearDiscount;
        }

        public int getYearDiscountaPrice() {
            return yearDiscountaPrice;
        }

        public int getHalfPrice() {
            return halfPrice;
        }

        public int getHalfDiscount() {
            return halfDiscount;
        }

        public int getHalfDiscountaPrice() {
            return halfDiscountaPrice;
        }
    }
}
