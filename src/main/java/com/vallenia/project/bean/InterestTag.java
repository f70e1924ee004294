package com.vallenia.project.bean;

/**
 * An interest or specialty tag (filled by Gson).
 */
public class InterestTag {

    private String keyname;

    public String getKeyname() {
        return keyname;
    }
}
