package com.vallenia.project.bean;

/**
 * A tag of a drawing; it leads to the drawings of its highlight.
 */
public class DrawTag {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
