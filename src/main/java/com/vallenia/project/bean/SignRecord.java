package com.vallenia.project.bean;

/**
 * One entry of the sign-in (points) record (filled by Gson), with the values the
 * sign-in request sends: its type, the signed day and the time.
 */
public class SignRecord {

    private String typeid;
    private String signtime;
    private String addtime;

    public String getTypeid() {
        return typeid;
    }

    public String getSigntime() {
        return signtime;
    }

    public String getAddtime() {
        return addtime;
    }
}
