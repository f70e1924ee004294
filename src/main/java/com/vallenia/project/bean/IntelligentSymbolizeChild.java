package com.vallenia.project.bean;

/**
 * A selectable symbol of the intelligent search (filled by Gson).
 */
public class IntelligentSymbolizeChild {

    private String keyid;
    private String keyname;
    private boolean on;

    public String getKeyid() {
        return keyid;
    }

    public String getKeyname() {
        return keyname;
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }
}
