package com.vallenia.project.bean;

/**
 * The latest app version as the server reports it (filled by Gson).
 */
public class Version {

    private String versioncode;
    private String versionname;
    private String introduce;
    private String isforce;
    private String downloadurl;

    public String getVersioncode() {
        return versioncode;
    }

    public String getVersionname() {
        return versionname;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getIsforce() {
        return isforce;
    }

    public String getDownloadurl() {
        return downloadurl;
    }
}
