package com.vallenia.project.testdrawdetails.invitation;

import java.util.List;

/**
 * A user who can be invited to view a drawing. isinvite says whether the invitation was sent;
 * iscard is a string ("3", "4" mark members).
 */
public class InvitationBean {
    private String userid;
    private String nickname;
    private String portrait;
    private String iscard;
    private List<String> groups;
    private boolean isinvite;

    public String getUserid() {
        return userid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getIscard() {
        return iscard;
    }

    public List<String> getGroups() {
        return groups;
    }

    public boolean isIsinvite() {
        return isinvite;
    }

    public void setIsinvite(boolean isinvite) {
        this.isinvite = isinvite;
    }
}
