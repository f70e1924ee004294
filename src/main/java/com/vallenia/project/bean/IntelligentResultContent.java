package com.vallenia.project.bean;

/**
 * A tutorial found by the intelligent search (filled by Gson).
 */
public class IntelligentResultContent {

    private String thumb;

    public String getThumb() {
        return thumb;
    }
}
