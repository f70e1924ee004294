/*
 * Holds one category as four read-only strings, and the class is Serializable so it can be passed
 * between screens. The implicit no-arg constructor gives all four fields null, which is the empty
 * "all" entry.
 */
package com.vallenia.project.bean;

import java.io.Serializable;

/**
 * A work category; an empty one stands for "all categories".
 */
public class OpusCategory implements Serializable {

    private String keyid;
    private String keyname;
    private String keynameen;
    private String images;

    public String getKeyid() {
        return keyid;
    }

    public String getKeyname() {
        return keyname;
    }

    public String getKeynameen() {
        return keynameen;
    }

    public String getImages() {
        return images;
    }
}
