package com.vallenia.project.testuser;

import com.vallenia.project.bean.LikeUser;

import java.util.List;

/**
 * A user's profile as other.php answers it under "data" (UserDetailActivity), also read for the
 * wallet amount (MoneyActivity). iscard is a number: 3 and 4 are the member kinds. The counts
 * shown as text (follow_number, fans_number, respond_number, visit_number, zambia) are strings.
 */
public class UserDetails2 {
    private String userid;
    private String nickname;
    private String portrait;
    private int iscard;
    private String characte;
    /**
     * HTML; shown as plain text.
     */
    private String introduce;
    private String website;
    private String amount;
    private String follow_number;
    private String fans_number;
    private String respond_number;
    private String visit_number;
    private String zambia;
    private boolean iszambia;
    private boolean isfollow;
    private boolean isrecruit;
    private boolean isresume;
    private boolean isactivity;
    private List<ZambiaListBean> zambia_list;
    private List<PaintListBean> paint_list;
    private List<CopysListBean> copys_list;
    private RespondentsListBean respondents_list;
    private VisitListBean visit_list;
    private List<InterestBean> interest;

    public String getUserid() {
        return userid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public int getIscard() {
        return iscard;
    }

    public String getCharacte() {
        return characte;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getWebsite() {
        return website;
    }

    public String getAmount() {
        return amount;
    }

    public String getFollow_number() {
        return follow_number;
    }

    public String getFans_number() {
        return fans_number;
    }

    public String getRespond_number() {
        return respond_number;
    }

    public String getVisit_number() {
        return visit_number;
    }

    public String getZambia() {
        return zambia;
    }

    public boolean iszambia() {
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

    public boolean isrecruit() {
        return isrecruit;
    }

    public boolean isresume() {
        return isresume;
    }

    public boolean isactivity() {
        return isactivity;
    }

    public List<ZambiaListBean> getZambia_list() {
        return zambia_list;
    }

    public List<PaintListBean> getPaint_list() {
        return paint_list;
    }

    public List<CopysListBean> getCopys_list() {
        return copys_list;
    }

    public RespondentsListBean getRespondents_list() {
        return respondents_list;
    }

    public VisitListBean getVisit_list() {
        return visit_list;
    }

    public List<InterestBean> getInterest() {
        return interest;
    }

    /**
     * A user who liked the profile. The entries carry the same keys as the likers of a drawing or
     * a work (LikeUser), and UserTopView2 builds one for the viewer the way DrawUserZanView builds
     * a LikeUser: (userid, nickname, portrait, iscard).
     */
    public static class ZambiaListBean extends LikeUser {
        public ZambiaListBean(String userid, String nickname, String portrait, String iscard) {
            super(userid, nickname, portrait, iscard);
        }
    }

    /**
     * One of the user's drawings. issell "0" is not for sale.
     */
    public static class PaintListBean {
        private String id;
        private String title;
        private String thumb;
        private String issell;
        private boolean isvideo;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getThumb() {
            return thumb;
        }

        public String getIssell() {
            return issell;
        }

        public boolean isIsvideo() {
            return isvideo;
        }
    }

    /**
     * One of the user's works.
     */
    public static class CopysListBean {
        private String id;
        private String thumb;

        public String getId() {
            return id;
        }

        public String getThumb() {
            return thumb;
        }
    }

    /**
     * Users both the viewer and this user follow: their number, one portrait and the nicknames.
     */
    public static class RespondentsListBean {
        private int respondents_count;
        private String respondents_portrait;
        private List<String> respondents_nickname;

        public int getRespondents_count() {
            return respondents_count;
        }

        public String getRespondents_portrait() {
            return respondents_portrait;
        }

        public List<String> getRespondents_nickname() {
            return respondents_nickname;
        }
    }

    /**
     * Users who follow both the viewer and this user: their number, one portrait and the
     * nicknames.
     */
    public static class VisitListBean {
        private int visit_count;
        private String visit_portrait;
        private List<String> visit_nickname;

        public int getVisit_count() {
            return visit_count;
        }

        public String getVisit_portrait() {
            return visit_portrait;
        }

        public List<String> getVisit_nickname() {
            return visit_nickname;
        }
    }

    /**
     * A group of visitors by interest: its name, the number of visitors and their portraits.
     */
    public static class InterestBean {
        private String name;
        private int count;
        private List<String> list;

        public String getName() {
            return name;
        }

        public int getCount() {
            return count;
        }

        public List<String> getList() {
            return list;
        }
    }
}
