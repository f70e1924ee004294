package com.vallenia.project.bean;

import java.util.List;

/**
 * A symbol group of the intelligent search with its children (filled by Gson).
 */
public class IntelligentSymbolize {

    private String keyname;
    private List<IntelligentSymbolizeChild> childlist;
    private boolean on;

    public String getKeyname() {
        return keyname;
    }

    public List<IntelligentSymbolizeChild> getChildlist() {
        return childlist;
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }
}
