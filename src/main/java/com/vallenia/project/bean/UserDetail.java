/*
 * Gathers everything one home page request returns into a single object: profile strings, counts,
 * lists of drawings, works, visited users and visitor groups, and two nested summary objects.
 * Every field has only a getter, so the object is read-only after parsing; a changed follow state
 * cannot be written back here. Any missing list or nested object stays null, so callers must check
 * before iterating.
 */
package com.vallenia.project.bean;

import java.util.List;

/**
 * What a user's home page shows: profile, counts, drawings, works, visitors.
 */
public class UserDetail {

    private String userid;
    private String nickname;
    private String portrait;
    private String iscard;
    private String sex;
    private String characte;
    private String position;
    private String content;
    private String introduce;
    /**
     * groups is a list of plain strings, in the same form as the groups field of the contact
     * beans.
     */
    private List<String> groups;
    private String resume;
    private String resume_thumb;
    /**
     * The follow, fan and respondent counts are kept as text, so a numeric use has to parse them.
     */
    private String follow;
    private String follow_fans;
    private String respondents;
    /**
     * painting_count and copys_count are separate values, not derived from painting_list or
     * copys_list, so a count can differ from the size of the list that comes with it.
     */
    private String painting_count;
    private List<UserDraw> painting_list;
    private String copys_count;
    private List<UserOpus> copys_list;
    /**
     * visit_all_list holds UserScan rows and interest holds UserVisitor groups; they are separate
     * fields read from separate keys.
     */
    private List<UserScan> visit_all_list;
    private List<UserVisitor> interest;
    /**
     * These two are single nested objects, not lists, even though their keys end in "_list".
     */
    private UserCommonAttention respondents_list;
    private UserCommonFans visit_list;
    /**
     * Unlike UserScan and Friend, this flag has no setter, so it keeps the value it had when
     * parsed.
     */
    private boolean isfollow_fans;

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

    public String getSex() {
        return sex;
    }

    public String getCharacte() {
        return characte;
    }

    public String getPosition() {
        return position;
    }

    public String getContent() {
        return content;
    }

    public String getIntroduce() {
        return introduce;
    }

    public List<String> getGroups() {
        return groups;
    }

    public String getResume() {
        return resume;
    }

    public String getResume_thumb() {
        return resume_thumb;
    }

    public String getFollow() {
        return follow;
    }

    public String getFollow_fans() {
        return follow_fans;
    }

    public String getRespondents() {
        return respondents;
    }

    public String getPainting_count() {
        return painting_count;
    }

    public List<UserDraw> getPainting_list() {
        return painting_list;
    }

    public String getCopys_count() {
        return copys_count;
    }

    public List<UserOpus> getCopys_list() {
        return copys_list;
    }

    public List<UserScan> getVisit_all_list() {
        return visit_all_list;
    }

    public List<UserVisitor> getInterest() {
        return interest;
    }

    public UserCommonAttention getRespondents_list() {
        return respondents_list;
    }

    public UserCommonFans getVisit_list() {
        return visit_list;
    }

    public boolean isfollow_fans() {
        return isfollow_fans;
    }
}
