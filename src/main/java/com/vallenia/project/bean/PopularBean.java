package com.vallenia.project.bean;

/**
 * A popular search word (filled by Gson).
 */
public class PopularBean {

    private String content;

    public String getContent() {
        return content;
    }
}
