package com.vallenia.project.bean;

import java.util.List;

/**
 * A material's comment page (filled by Gson).
 */
public class MaterialDetail {

    private List<MaterialComment> list;

    public List<MaterialComment> getList() {
        return list;
    }
}
