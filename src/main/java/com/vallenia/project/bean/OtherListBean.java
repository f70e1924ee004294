package com.vallenia.project.bean;

/**
 * Another drawing of the same painter, in a drawing's detail (filled by Gson).
 */
public class OtherListBean {

    private String id;
    private String thumb;

    public String getId() {
        return id;
    }

    public String getThumb() {
        return thumb;
    }
}
