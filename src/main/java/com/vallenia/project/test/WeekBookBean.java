/*
 * Plain data holder for one entry of a weekly list, with getters and setters and no logic of its
 * own. WeekBookItemView reads these values to fill one row, and the follow flag is the only one it
 * writes back. The nested ZambiaListBean carries the userid and portrait of a single user, which
 * WeekBookPortraitItem shows as a small clickable avatar.
 */
package com.vallenia.project.test;

import java.util.List;

public class WeekBookBean {
    private String id;
    private String userid;
    private String nickname;
    private String portrait;
    /**
     * Only 3 and 4 are checked by WeekBookItemView, and each selects a different badge image; any
     * other value leaves the badge view as it was.
     */
    private int iscard;
    private String title;
    /**
     * Kept as a string. The exact value "0" hides the lv_original badge, and any other string
     * shows it.
     */
    private String exclusive;
    private String issell;
    private String size;
    private String ismounting;
    private String price;
    private String fication;
    private String thumb;
    /**
     * examine and zambia are counts held as strings. They are shown by string concatenation with a
     * fixed suffix, so they are never parsed as numbers.
     */
    private String examine;
    private String zambia;
    private boolean iszambia;
    /**
     * The follow click handler writes the new state back here with setIsfollow. Because of that,
     * each later click flips the value it stored last time.
     */
    private boolean isfollow;
    private boolean isvideo;
    /**
     * Walked in order to build one WeekBookPortraitItem per entry. An empty list adds no avatars.
     */
    private List<ZambiaListBean> zambia_list;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public int getIscard() {
        return iscard;
    }

    public void setIscard(int iscard) {
        this.iscard = iscard;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExclusive() {
        return exclusive;
    }

    public void setExclusive(String exclusive) {
        this.exclusive = exclusive;
    }

    public String getIssell() {
        return issell;
    }

    public void setIssell(String issell) {
        this.issell = issell;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getIsmounting() {
        return ismounting;
    }

    public void setIsmounting(String ismounting) {
        this.ismounting = ismounting;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getFication() {
        return fication;
    }

    public void setFication(String fication) {
        this.fication = fication;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getExamine() {
        return examine;
    }

    public void setExamine(String examine) {
        this.examine = examine;
    }

    public String getZambia() {
        return zambia;
    }

    public void setZambia(String zambia) {
        this.zambia = zambia;
    }

    public boolean isIszambia() {
        return iszambia;
    }

    public void setIszambia(boolean iszambia) {
        this.iszambia = iszambia;
    }

    public boolean isIsfollow() {
        return isfollow;
    }

    public void setIsfollow(boolean isfollow) {
        this.isfollow = isfollow;
    }

    public boolean isIsvideo() {
        return isvideo;
    }

    public void setIsvideo(boolean isvideo) {
        this.isvideo = isvideo;
    }

    public List<ZambiaListBean> getZambia_list() {
        return zambia_list;
    }

    public void setZambia_list(List<ZambiaListBean> zambia_list) {
        this.zambia_list = zambia_list;
    }

    /**
     * One user entry inside zambia_list. Its portrait is loaded into the avatar, and its userid is
     * sent as the "id" extra when that avatar is tapped.
     */
    public static class ZambiaListBean {
        private String userid;
        private String portrait;

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public String getPortrait() {
            return portrait;
        }

        public void setPortrait(String portrait) {
            this.portrait = portrait;
        }
    }
}
