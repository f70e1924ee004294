/*
 * Three-value holder for a weekly row: an int for the left icon, a title, and a URL string for the
 * right icon. The constructor sets all three, and setters can change them afterwards.
 */
package com.vallenia.project.test;

public class WeeklyBean {
    private int leftIv;//左边图标
    private String title;//中间标题
    private String rightIvUrl;//右边图标

    public WeeklyBean(int leftIv, String title, String rightIvUrl) {
        this.leftIv = leftIv;
        this.title = title;
        this.rightIvUrl = rightIvUrl;
    }

    public int getLeftIv() {
        return leftIv;
    }

    public void setLeftIv(int leftIv) {
        this.leftIv = leftIv;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRightIvUrl() {
        return rightIvUrl;
    }

    public void setRightIvUrl(String rightIvUrl) {
        this.rightIvUrl = rightIvUrl;
    }
}
