package com.vallenia.project.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A service type the painter offers, selectable in the certification.
 */
public class ServerType implements Serializable {

    private String keyname;
    private String keyid;
    private boolean select;

    public ServerType(String keyname, String keyid, boolean select) {
        this.keyname = keyname;
        this.keyid = keyid;
        this.select = select;
    }

    public String getKeyname() {
        return keyname;
    }

    public String getKeyid() {
        return keyid;
    }

    public void setKeyid(String keyid) {
        this.keyid = keyid;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * Types are equal when their names are: a pick handed in by name and the server's row of
     * the same name are one type.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ServerType)) {
            return false;
        }
        return TextUtils.equals(keyname, ((ServerType) o).keyname);
    }

    @Override
    public int hashCode() {
        return keyname == null ? 0 : keyname.hashCode();
    }
}
