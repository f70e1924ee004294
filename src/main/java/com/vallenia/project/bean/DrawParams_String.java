package com.vallenia.project.bean;

/**
 * A filter value of the drawing list that stands for one id (difficulty).
 */
public class DrawParams_String {

    private String id;
    private String name;

    public DrawParams_String(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
