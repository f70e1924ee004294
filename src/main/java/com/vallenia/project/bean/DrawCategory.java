/*
 * A read-only category that, being Serializable, can go whole into an Intent or Bundle extra; a
 * new instance has all four fields null.
 */
package com.vallenia.project.bean;

import java.io.Serializable;

/**
 * A drawing category; an empty one stands for "all categories".
 */
public class DrawCategory implements Serializable {

    private String keyid;
    private String keyname;
    private String keynameen;
    private String thumb;

    public String getKeyid() {
        return keyid;
    }

    public String getKeyname() {
        return keyname;
    }

    public String getKeynameen() {
        return keynameen;
    }

    public String getThumb() {
        return thumb;
    }
}
