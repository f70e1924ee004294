package com.vallenia.project.bean;

/**
 * A key of an intelligent search result (filled by Gson). The response names
 * it "title" (see IntelligentResult); it is shown as the key's name.
 */
public class IntelligentResultKey {

    private String title;

    public String getName() {
        return title;
    }
}
