package com.vallenia.project.bean;

import java.util.List;

/**
 * A filter value of the drawing list that stands for several ids (time, steps).
 */
public class DrawParams_Array {

    private List<String> id;
    private String name;

    public DrawParams_Array(List<String> id, String name) {
        this.id = id;
        this.name = name;
    }

    public List<String> getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
