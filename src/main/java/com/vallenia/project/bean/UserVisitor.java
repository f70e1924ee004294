package com.vallenia.project.bean;

import java.util.List;

/**
 * Visitors of a user grouped by an interest: its name, their count and portraits
 * (filled by Gson).
 */
public class UserVisitor {

    private String name;
    private String count;
    private List<String> list;

    public String getName() {
        return name;
    }

    public String getCount() {
        return count;
    }

    public List<String> getList() {
        return list;
    }
}
