/*
 * Central table of the addresses the app uses: server endpoints, web pages it opens or shares, and
 * a few response key names and codes. Every value is built once, when the class loads, by joining
 * strings onto a few base hosts. WEB_BASE serves web pages. JAVA_HOST serves shop, member and
 * payment pages. HOST serves the PHP API, whose endpoints take the form script.php?m=action, and
 * IMAGE_HOST serves uploads. Pages that need an id keep a base string, and static getters append
 * the id. The share getters for draws and huaga lists also read the signed-in user from
 * GlobalInfoManager to add a userId query.
 */
package com.vallenia.project.util;

import com.vallenia.project.bean.Huaga;
import com.vallenia.project.manager.GlobalInfoManager;

/**
 * All members are static and final, so callers use them through the class name and there is no
 * state that could change between calls.
 */
public class NetWorkUtil {
    //========================================================普通网络接口======================================================//
    //=====================================基础URL===========================================//
    public static final String WEB_BASE = "http://test-mall.paintshelf.example/";
    /**
     * Base of the PHP API. The endpoint constants below append a script name and an m= action,
     * e.g. LOGIN is HOST + "user.php?m=login". Changing it moves every constant built on HOST at
     * once.
     */
    private static final String HOST = "https://api.paintshelf.example/AndroidApi/";
    /**
     * Holds the same text as WEB_BASE but is a separate constant, so the shop and payment pages
     * can be pointed at another server without moving the plain web pages.
     */
    private static final String JAVA_HOST = "http://test-mall.paintshelf.example/";
    /**
     * Base for the upload scripts IMAGE_UPLOAD and UP_BODY_IMAGE_UPLOAD.
     */
    private static final String IMAGE_HOST = "https://img.paintshelf.example/AndroidApi/";
    private static final String CONNECT = ".php?m=";

    //=========================================WEB_URL========================================//
    public static final String WEB_URL_CONTACT = WEB_BASE + "contact";//联系我们
    public static final String WEB_URL_HELP = WEB_BASE + "help";//帮助
    public static final String WEB_URL_REGISTER_AGREEMENT = WEB_BASE + "register_agreement";//注册协议
    public static final String WEB_URL_CATEGORY_CLASSIFICATION = WEB_BASE + "painting_class";//画类分类
    /**
     * Already carries a query string, so any extra parameter must be joined with & rather than ?.
     */
    public static final String WEB_URL_WORKS_HOT = WEB_BASE + "copys?choice=examine";//热门作品列表
    public static final String WEB_URL_WORKS_NEWEST = WEB_BASE + "copys";//最新作品列表
    public static final String WEB_URL_AUTH_GUIDE = WEB_BASE + "svip";//艺粉认证指导
    public static final String WEB_URL_SEND_DRAW = WEB_BASE + "painting_add";//发布画列表页
    public static final String WEB_URL_SEND_OPUS = WEB_BASE + "copys_add_choice";//发布作品列表页

    /**
     * Used together with WEB_USER_INTRO_SUFFIX by getUserIntroWebUrl, which puts the user id
     * between the two.
     */
    private static final String WEB_USER_INTRO_BASE = WEB_BASE + "u/";//个人介绍web端的url
    private static final String WEB_USER_INTRO_SUFFIX = "/resume";//个人介绍web端的url的后缀
    /**
     * Holds the same path as WEB_MY_INTRO_EDIT_BASE, so getIntroEditUrl and getMyIntroEditWebUrl
     * return identical URLs for the same id.
     */
    private static final String WEB_URL_INTRO_EDIT_BASE = WEB_BASE + "edit/resume/";//个人介绍编辑web端的url
    private static final String WEB_MY_INTRO_EDIT_BASE = WEB_BASE + "edit/resume/";//我的介绍编辑web端的url
    private static final String WEB_SHARE_DRAW_BASE = WEB_BASE + "painting_content/";//画分享Url
    private static final String WEB_URL_SEND_SIMILAR_DRAW_BASE = WEB_BASE + "painting_add_same/";//发表类似画web端Url
    private static final String WEB_URL_SEND_DRAW_OPUS_BASE = WEB_BASE + "copys_add/";//艺圈发表Url
    private static final String WEB_URL_MODIFY_DRAW_BASE = WEB_BASE + "painting_edit/";//修改画web端的url
    private static final String WEB_URL_MODIFY_DRAFT_BASE = WEB_BASE + "edit/draft_painting/";//修改草稿画web端的url
    private static final String WEB_URL_DRAFT_PREVIEW_BASE = WEB_BASE + "painting_content_draft/";//草稿预览画url
    public static final String WEB_URL_WORKS_DETAIL = WEB_BASE + "copys_content/";//查看作品详情
    public static final String SHOPPING_MESSAGE = WEB_BASE + "paintshelf/goods/notice.html";//商城消息记录
    public static final String ORDER_AND_CUSTOM_AND_FREEDRAW_MESSAGE_LIST = WEB_BASE + "paintshelf/message/list.html";//订单、定制、自由画消息列表
    public static final String MESSAGE_SHOPPING = WEB_BASE +"paintshelf/goods/noticeCount.html";//商城消息数量
    public static final String WEB_MATERIAL_DETAIL_BASE = WEB_BASE + "materials/info/";//技法详情
    /**
     * Same text as WEB_USER_INTRO_BASE and WEB_SHARE_HUAGA_BASE. Unlike the intro URL,
     * getShareUserUrl appends the bare user id with no suffix.
     */
    private static final String WEB_SHARE_USER_BASE = WEB_BASE + "u/";//分享用户web URL
    private static final String WEB_SHARE_CUSTOM_BASE = WEB_BASE + "customize/details/";//定制详情web 分享URL
    /*画页收藏*/
    public static final String WEB_SHARE_HIGHLIGHT = WEB_BASE + "label-list/";
    //花架列表分享
    private static final String WEB_SHARE_HUAGA_BASE = WEB_BASE + "u/";
    /**
     * Sits between the owner's user id and the huaga id in getShareHuagaUrl, giving the
     * u/<owner>/huaga_list/<id> shape.
     */
    private static final String WEB_SHARE_HUAGA_CONNECT = "/huaga_list/";
    //作品详情分享
    private static final String WEB_SHARE_OPUS_BASE = "http://test-mall.paintshelf.example/copys_content/";

    //商城肖像画url
    public static final  String WECHAT_SNAPSHOT_IMAGE = WEB_BASE + "paintshelf/snapshot/painting.html?paintingId=";
    // the setting vallenia.snapshot.server points it at another server (runs and tests: this machine)
    public static final  String WECHAT_DRAW_SNAPSHOT_IMAGE = "http://" + System.getProperty("vallenia.snapshot.server", "203.0.113.10:8081") + "/paintshelf/snapshot/goodsPainting.html?paintingId=";

    /**
     * Appends the id straight onto the edit path, with no separator or encoding. A null id ends
     * the URL with the text "null", as Java string concatenation does.
     */
    public static final String getIntroEditUrl(String userid) {
        return WEB_URL_INTRO_EDIT_BASE + userid;
    }

    /**
     * Edit page for a published draw. Drafts use getDraftModifyUrl instead, whose base is a
     * different path, so passing a draft id here reaches the wrong page.
     */
    public static final String getDrawModifyUrl(String drawId) {
        return WEB_URL_MODIFY_DRAW_BASE + drawId;
    }

    /**
     * Appends drawId to the draft edit path. Nothing is checked, so an empty id yields the bare
     * base path.
     */
    public static final String getDraftModifyUrl(String drawId) {
        return WEB_URL_MODIFY_DRAFT_BASE + drawId;
    }

    /**
     * Appends drawId to the path that publishes a new draw modelled on an existing one.
     */
    public static final String getSendSimilarDrawUrl(String drawId) {
        return WEB_URL_SEND_SIMILAR_DRAW_BASE + drawId;
    }

    /**
     * Joins the category and draw ids with a slash, e.g. categoryId "5" and drawId "9" give
     * WEB_BASE + "copys_add/5/9". Swapping the arguments still yields a well-formed but different
     * path, so their order matters.
     */
    public static final String getSendDrawOpusUrl(String categoryId, String drawId) {
        return WEB_URL_SEND_DRAW_OPUS_BASE + categoryId + "/" + drawId;
    }

    /**
     * Appends drawId to the draft preview path. As with the other getters, an empty id gives the
     * bare base.
     */
    public static final String getDraftPreviewUrl(String drawId) {
        return WEB_URL_DRAFT_PREVIEW_BASE + drawId;
    }

    /**
     * Puts the user id between the u/ base and the /resume suffix, e.g. "7" gives WEB_BASE +
     * "u/7/resume".
     */
    public static String getUserIntroWebUrl(String userid) {
        return WEB_USER_INTRO_BASE + userid + WEB_USER_INTRO_SUFFIX;
    }

    /**
     * Returns the same string as getIntroEditUrl for the same id, since both bases hold the same
     * path.
     */
    public static final String getMyIntroEditWebUrl(String userId) {
        return WEB_MY_INTRO_EDIT_BASE + userId;
    }

    /**
     * Adds a userId query naming the signed-in user, or an empty value when
     * GlobalInfoManager.getUserInfo() returns null. For example, draw "12" with user "3" gives
     * WEB_BASE + "painting_content/12?userId=3", and with no user gives
     * "painting_content/12?userId=".
     */
    public static final String getShareDrawUrl(String drawId, String playId) {
        return WEB_SHARE_DRAW_BASE + drawId + "?userId=" + (GlobalInfoManager.getUserInfo() != null ? GlobalInfoManager.getUserInfo().getUserid() : "");
    }

    /**
     * Built on a base spelled out in full rather than on WEB_BASE, so changing WEB_BASE does not
     * move these share links. The text matches WEB_URL_WORKS_DETAIL.
     */
    public static final String getShareOpusUrl(String newId) {
        return WEB_SHARE_OPUS_BASE + newId;
    }

    /**
     * Appends customId to the share base for custom-order details.
     */
    public static final String getShareCustomUrl(String customId) {
        return WEB_SHARE_CUSTOM_BASE + customId;
    }

    /**
     * Appends the user id with no suffix, e.g. "7" gives WEB_BASE + "u/7".
     */
    public static final String getShareUserUrl(String userid) {
        return WEB_SHARE_USER_BASE + userid;
    }

    /**
     * Builds a share link for a huaga list from its owner id and its own id, tagged with the
     * viewing user. For example, owner "7", huaga "12" and viewer "3" give WEB_BASE +
     * "u/7/huaga_list/12?userId=3". A null huaga throws NullPointerException on the first getter
     * call.
     */
    public static final String getShareHuagaUrl(Huaga huaga) {
        // Stays empty when no user info is available, which leaves a trailing "?userId=" in the
        // result instead of dropping the query.
        String userId = "";
        if(GlobalInfoManager.getUserInfo() != null) {
            userId = GlobalInfoManager.getUserInfo().getUserid();
        }
        // The owner id comes from the huaga itself, not from the signed-in user, so sharing
        // someone else's list keeps their id in the path.
        return WEB_SHARE_HUAGA_BASE + huaga.getUserid()
                + WEB_SHARE_HUAGA_CONNECT + huaga.getId()
                + "?userId=" + userId;
    }

    /**
     * Appends the highlight id to the public label-list base, with no user query, unlike the draw
     * and huaga share links.
     */
    public static final String getShareHighlight(String highlightId) {
        return WEB_SHARE_HIGHLIGHT + highlightId;
    }

    /**
     * WECHAT_SNAPSHOT_IMAGE already ends in "paintingId=", so the argument becomes that query
     * value, e.g. "42" yields "...painting.html?paintingId=42".
     */
    public static final String getSnapshotImage(String mGoodsId) {
        return WECHAT_SNAPSHOT_IMAGE + mGoodsId;
    }

    /**
     * Prefix for goods detail pages. getGoodsDetail adds both the id and the .html extension, so
     * callers pass only the bare id.
     */
    public static final String GoodsDetail = WEB_BASE +"paintshelf/goods/detail/";
    /**
     * For example, id "42" gives WEB_BASE + "paintshelf/goods/detail/42.html".
     */
    public static final String getGoodsDetail(String mGoodsId) {
        return GoodsDetail + mGoodsId + ".html";
    }

    public static final String getWechatDrawSnapshotImage(String drawId) {
        return WECHAT_DRAW_SNAPSHOT_IMAGE + drawId;
    }

    //=======================================JAVA_URL=======================================//
    public static final String AUTH_ALIPAY_PRICE = JAVA_HOST + "paintshelf/member/aliPayment.html";//艺粉认证支付宝支付
    /**
     * These payment pages pair with the Alipay constant just above. The two differ only in the
     * file name under paintshelf/member.
     */
    public static final String AUTH_WEIPAY_PRICE = JAVA_HOST + "paintshelf/member/wxPayment.html";//艺粉认证微信支付
    public static final String AUTH_PAY_BANNER = JAVA_HOST + "paintshelf/member/authBalance.html";//艺粉认证支付Banner
    public static final String MY_BALANCE = JAVA_HOST + "paintshelf/member/balance.html";//我的余额
    public static final String APPLY_BALANCE = JAVA_HOST + "paintshelf/member/member/withdrawal.html";//申请提现
    public static final String ADD_ACCOUNT = JAVA_HOST + "paintshelf/member/updatePaymentAccount.html";//修改收款账户

    /**
     * Built on HOST, the PHP API, unlike the JAVA_HOST pages around it, so it moves with HOST.
     */
    public static final String MESSAGE_CONTACTS = HOST + "chat.php?m=friends_list";//聊天联系人列表

    public static final String DRAWER_DETAIL = JAVA_HOST + "paintshelf/painter/detail.html";
    public static final String AFAVORITE = JAVA_HOST + "paintshelf/favorite/indexList.html";
    public static final String COMMODITY_RECOMMENDATION = JAVA_HOST + "paintshelf/goods/indexAd.html";
    /**
     * Ends with "category=", so a caller appends the category value directly, with no extra
     * separator.
     */
    public static final String COMMODITY_RECOMMENDATION_MORE = JAVA_HOST + "mall/list?category=";
    public static final String GOOD_SCAN_LIST = JAVA_HOST + "paintshelf/collection/list.html";

    /**
     * Orders, custom projects and user-info viewing each have a WeChat and an Alipay endpoint.
     * Within each pair, only the wxPayment and aliPayment file name differs.
     */
    public static final String GET_ORDER_INFO_WECHAT = JAVA_HOST + "paintshelf/order/wxPayment.html";
    public static final String GET_CUSTOM_INFO_WECHAT = JAVA_HOST + "paintshelf/project/wxPayment.html";
    public static final String VIEW_USER_INFO_WECHAT = JAVA_HOST + "paintshelf/assign/wxPayment.html";
    public static final String GET_ORDER_INFO_ALIPAY = JAVA_HOST + "paintshelf/order/aliPayment.html";
    public static final String GET_CUSTOM_INFO_ALIPAY = JAVA_HOST + "paintshelf/project/aliPayment.html";
    public static final String VIEW_USER_INFO_ALIPAY = JAVA_HOST + "paintshelf/assign/aliPayment.html";
    //=========================================AndroidApi=========================================//
    public static final String MESSAGE_CENTER = HOST + "mtx_information.php?m=information_number";//消息中心消息数量
    public static final String NOTICE_MESSAGE = HOST + "mtx_information.php?m=information_notice";//消息中心 通知消息
    public static final String SYSTEM_MESSAGE = HOST + "mtx_information.php?m=information_system";//消息中心 系统消息
    /**
     * Uses other.php with its own action, separate from the mtx_information counter in
     * MESSAGE_CENTER.
     */
    public static final String GET_MESSAGE_COUNT = HOST + "other.php?m=informationnumber";//消息数量

    public static final String USER_ATTENTION_LIST = HOST + "other.php?m=followlist";//关注列表
    public static final String USER_FANS_LIST = HOST + "other.php?m=followlist_fans";//粉丝列表
    public static final String USER_INTERVIEW_LIST = HOST + "other.php?m=respondents_list";//邀请列表
    public static final String USER_COMMON_ATTENTION = HOST + "other.php?m=common_concern";//共同关注
    public static final String USER_COMMON_FANS = HOST + "other.php?m=common_fans";//共同粉丝
    public static final String USER_COMMON_INTEREST = HOST + "friends.php?m=interest";//共同兴趣
    /**
     * Holds the same URL as USER_VISIT_LIST, so either name reaches the same action.
     */
    public static final String USER_RECENT_VIEW = HOST + "other.php?m=visit_list";//最近浏览

    public static final String USER_LIKE = HOST + "mtx_other.php?m=was_zambia_list";//喜欢列表
    public static final String USER_VISIT_LIST = HOST + "other.php?m=visit_list";//访客列表
    public static final String COMMENT_LIST = HOST + "other.php?m=allcomments_list";//全部互动消息
    public static final String MASTER_DRAW_LIST = HOST + "painting.php?m=painting_active";//大师画列表
    public static final String MASTER_OPUS_LIST = HOST + "painting.php?m=copys_active";//大师作品列表

    //个人信息中心
    public static final String USER_DETAIL = HOST + "user.php?m=change";//用户信息
    /**
     * Same action as USER_DETAIL but served by the mtx_user script instead of user.php.
     */
    public static final String USER_DETAIL2 = HOST + "mtx_user.php?m=change";//用户信息2
    public static final String MODIFY_USERINFO = HOST + "user.php?m=modify";//修改用户信息
    /**
     * Identical to USER_DETAIL, so reading and updating user info hit one URL. The request content
     * has to tell the two apart.
     */
    public static final String UPDATE_USERINFO = HOST + "user.php?m=change";//更新用户信息
    public static final String MY_INTRO = HOST + "user.php?m=detail_resume";//我的简介
    public static final String EDIT_INTRO = HOST + "user.php?m=detail";
    public static final String GET_INTEREST_TAG = HOST + "user.php?m=member_fication";//兴趣标签
    public static final String MODIFY_PASSWORD = HOST + "user.php?m=updatepwd_password";//修改密码
    public static final String EMAIL_BOUND_SEND_MESSAGE_CODE = HOST + "user.php?m=binding_code";//邮箱绑定发送验证码
    public static final String EMAIL_BOUND_CHECK_MESSAGE_CODE = HOST + "user.php?m=binding_edit";//邮箱绑定校验验证码
    public static final String MODIFY_PHONE_SEND_MESSAGE_CODE = HOST + "user.php?m=editbinding_newcode";//修改手机 发送验证码
    public static final String MODIFY_PHONE = HOST + "user.php?m=editbinding_edit";//更换绑定手机
    //艺粉认证
    public static final String GET_SERVER_TYPE = HOST + "user.php?m=authen_class";//艺粉认证图 标

    public static final String POINT_RECORD = HOST + "sign.php?m=sign_record";//积分记录

    public static final String DRAW_LIST = HOST + "painting.php?m=painting";//画列表
    public static final String DRAW_INDEX = HOST + "painting.php?m=painting_index";
    /**
     * Index endpoint on the mtx_index script, separate from DRAW_INDEX on painting.php.
     */
    public static final String DRAW_INDEX_TEST = HOST + "mtx_index.php?m=index";
    public static final String DRAW_CATEGORY_LIST = HOST + "painting.php?m=label";//画类型列表

    public static final String OPUS_LIST = HOST + "painting.php?m=painting_copys";//作品列表
    public static final String DRAW_OPUS_LIST = HOST + "painting.php?m=painting_copys_list";//画的作品列表
    public static final String OPUS_DELETE = HOST + "painting.php?m=painting_copys_del";//删除作品
    /**
     * Holds the same URL as GET_SERVER_TYPE.
     */
    public static final String OPUS_CATEGORY = HOST + "user.php?m=authen_class";//艺粉认证
    public static final String DRAW_HUAGA_LIST = HOST + "favorites.php?m=favorites_paint_list";//画添加花架列表

    /**
     * Fetches the attribute list that DRAW_LIST_PARAMS then takes to filter draws. Both use
     * matching.php.
     */
    public static final String DRAW_PARAMS_LIST = HOST + "matching.php?m=consumefication";//获取配购属性列表
    public static final String DRAW_LIST_PARAMS = HOST + "matching.php?m=consumelist";//按配购属性获取画列表
    public static final String DRAW_CLASSIFICATION = HOST + "mtx_painting.php?m=painting_list";//画列表分类
    public static final String DRAW_SIMILAR_LIST = HOST + "friends.php?m=similar";//类似风格

    public static final String BUY_WECHAT = HOST + "file.php?m=wechat";//定购微信号

    public static final String OPUS_DETAIL = HOST + "painting.php?m=painting_copys_content";//作品详情
    public static final String SIGN = HOST + "sign.php?m=sign";//签到
    public static final String POPULAR_SEARCH  = HOST + "mtx_search.php?m=search_hot";//热门搜索查询
    public static final String MY_HUAGA = HOST + "favorites.php?m=favorites_list";//我的花架
    public static final String DELETE_HUAGA = HOST + "favorites.php?m=favorites_del";//我的花架删除
    public static final String HUAGA_DRAW_LIST = HOST + "favorites.php?m=favorites_count_list";//画花架列表
    public static final String HUAGA_LIST = HOST + "favorites.php?m=favorites_total";//花架列表
    public static final String HIGHLIGHT_DRAW_LIST = HOST + "favorites.php?m=highlights_count_list";//画集精选花架列表
    public static final String HIGHLIGHT_LIST = HOST + "favorites.php?m=highlights_total";//精选花架列表
    public static final String ATTENTION_DYNAMIC_HUAGA = HOST + "mtx_activity.php?m=painting_activity";//关注动态-画
    public static final String ATTENTION_DYNAMIC_OPUS = HOST + "mtx_activity.php?m=copys_activity";//关注动态-作品
    public static final String ADD_DRAW_INTO_HUAGA = HOST + "favorites.php?m=favorites_count_add";//收进花架
    public static final String EDIT_HUAGA = HOST + "favorites.php?m=favorites_edit";//编辑花架
    public static final String NEW_HUAGA = HOST + "favorites.php?m=favorites_add";//新建花架

    /**
     * 艺粉认证相关接口
     */
    public static final String AUTH_PERSONAL_DATA = HOST + "mtx_user.php?m=authen_detail_content";//个人认证数据
    public static final String AUTH_PERSONAL_SUBMIT = HOST + "mtx_user.php?m=authen_detail_add";//个人认证提交信息
    public static final String AUTH_MECHANISM_DATA = HOST + "mtx_user.php?m=authen_enterprise_content";//机构认证数据
    public static final String AUTH_MECHANISM_SUBMIT = HOST + "mtx_user.php?m=authen_enterprise_add";//机构认证提交信息
    public static final String AUTH_BANNER = HOST + "mtx_public_thumb.php?m=public_thumb";//认证Banner
    public static final String MY_AUTH = HOST + "user.php?m=authen_list";//我的认证
    public static final String MY_AUTH_SUBMIT = HOST + "user.php?m=authen";//我的认证提交
    public static final String SYSTEM_MESSAGE_LIST = HOST + "other.php?m=sysinformation";//系统
    public static final String COPY_MESSAGE_LIST = HOST + "other.php?m=copysinformation";//作品消息
    public static final String COMMENT_MESSAGE_LIST = HOST + "other.php?m=commentinformation";//评论

    /**
     * These are key names, not URLs. CORRECT_ERROR_CODE is the string "0", so checking against it
     * takes a string comparison such as equals, not a numeric one.
     */
    public static final String ERROR_MSG = "errorMsg";
    public static final String ERROR_CODE = "errorCode";
    public static final String CORRECT_ERROR_CODE = "0";
    public static final String MSG_CONTACT_PERSONAL_DELETE = HOST + "chat.php?m=friends_del";//删除好友
    public static final String RECORD_CHAT_PERSONAL_DELETE = HOST + "chat.php?m=record_del";//清空聊天记录

    //===================================================注册============================================//

    /**
     * 注册相关接口
     */
    public static final String REGISTER = HOST + "user.php?m=register_characte";
    public static final String REGISTER_SEND_MESSAGE_CODE = HOST + "user.php?m=register_code";
    public static final String REGISTER_CHECK_MESSAGE_CODE = HOST + "user.php?m=register_iscode";
    /**
     * Holds the same URL as REGISTER, so setting the specialty and registering share one action.
     */
    public static final String REGISTER_SET_SPECIALTY = HOST + "user.php?m=register_characte";
    public static final String REGISTER_SET_GROUP = HOST + "user.php?m=register_groups";
    /**
     * Last of the registration actions on user.php. Each step of registration is a separate m=
     * action on that script.
     */
    public static final String REGISTER_SET_PASSWORD = HOST + "user.php?m=register_basics";

    /**
     * 找回密码相关接口
     */
    public static final String RETRIEVE_PASSWORD_CHECK_MESSAGE_CODE = HOST + "user.php?m=updatepwd_user";
    /**
     * Password recovery uses three updatepwd_ actions on user.php: send code, check code and set
     * new password.
     */
    public static final String RETRIEVE_PASSWORD_SEND_MESSAGE_CODE = HOST + "user.php?m=updatepwd_code";
    public static final String RETRIEVE_PASSWORD_SET_NEW = HOST + "user.php?m=updatepwd_edit";

    /**
     * 第三方登录相关接口
     */
    public static final String THIRD_LOGIN_PHONE_BOUND_SEND_MESSAGE_CODE = HOST + "thirdparty.php?m=thirdparty_code";
    /**
     * Third-party login mirrors the registration steps, but on thirdparty.php with thirdparty_
     * actions.
     */
    public static final String THIRD_LOGIN_PHONE_BOUND_BOUND_MESSAGE_CODE = HOST + "thirdparty.php?m=thirdparty_iscode";
    public static final String THIRD_LOGIN_SET_PASSWORD = HOST + "thirdparty.php?m=thirdparty_basics";
    public static final String THIRD_LOGIN_SET_GROUP = HOST + "thirdparty.php?m=thirdparty_groups";


    public static final String LOGIN = HOST + "user.php?m=login";

    /**
     * 第三方登录
     */
    public static final String THIRD_LOGIN = HOST + "thirdparty.php?m=thirdparty";//第三方登录
    public static final String THIRD_ACCOUNT_BOUND = HOST + "thirdparty.php?m=thirdparty_binding";//第三方绑定
    /**
     * Binding and unbinding are separate actions on the same thirdparty.php script as THIRD_LOGIN.
     */
    public static final String THIRD_ACCOUNT_UNBOUND = HOST + "thirdparty.php?m=thirdparty_unbinding";//第三方解绑

    public static final String REPORT = HOST + "other.php?m=report";//举报
    public static final String SHARE_NOTIFICATION = HOST + "other.php?m=share";//分享通知
    public static final String COLLECT = HOST + "other.php?m=collection";//收藏
    public static final String MY_COLLECTION = HOST + "other.php?m=collectionlist";//我的收藏列表
    public static final String MY_TRACK_LIST = HOST + "other.php?m=examine_list";//我的足迹列表
    public static final String MY_TRACK_DELETE = HOST + "other.php?m=examine_del";//删除我的足迹
    public static final String GET_VERSION = HOST + "other.php?m=updata";//安卓版本更新
    public static final String LIKE = HOST + "other.php?m=zambia";//喜欢
    /**
     * Differs from USER_LIKE in both script and action: other.php with was_zambialist, against
     * mtx_other.php with was_zambia_list.
     */
    public static final String LIKE_LIST = HOST + "other.php?m=was_zambialist";//被喜欢列表
    public static final String CHAT_SEND_MSG = HOST + "chat.php?m=chat_add";
    public static final String CHAT_MESSAGE = HOST + "chat.php?m=chat_list";
    public static final String CHAT_ISREAD = HOST + "chat.php?m=statue";
    public static final String COMMENT_DELETE_MESSAGE_LIST = HOST + "other.php?m=information_del";

    public static final String SYSTEM_DELETE_MESSAGE_LIST = HOST + "other.php?m=sysinformation_del";
    public static final String UPLOAD_LOCATION = HOST + "record.php?m=position";
    /**
     * Written out in full instead of being built from IMAGE_HOST, so changing IMAGE_HOST does not
     * move it, although its text begins with that host.
     */
    public static final String USERHEAD_UPLOAD = "https://img.paintshelf.example/AndroidApi/upload_portrait.php";//上传用户头像
    public static final String SEND_COMMENT = HOST + "other.php?m=allcomments";//发表评论
    public static final String DELETE_DRAW_COMMENT = HOST + "painting.php?m=paint_message_del";//删除画评论
    public static final String DELETE_OPUS_COMMNET = HOST + "painting.php?m=painting_copys_comment_del";//删除作品评论
    public static final String NOTICE_MESSAGE_DELETE = HOST + "mtx_information.php?m=notice_del";//删除消息通知
    public static final String SYSTEM_MESSAGE_DELETE = HOST + "mtx_information.php?m=system_del";//删除系统消息
    public static final String FRIENDS_RECOMMEND = HOST + "friends.php?m=recommend";//匹配推荐
    /**
     * Uses additions.php, unlike the friends.php matching endpoints around it, and shares that
     * script with BATCH_FOLLOW.
     */
    public static final String FRIENDS_RECOMMEND_AFTER_REGISTER = HOST + "additions.php?m=randfollow";//匹配推荐
    public static final String FRIENDS_SAME_CITY = HOST + "friends.php?m=city";//匹配同城用户
    public static final String FRIENDS_WEIBO = HOST + "friends.php?m=sina";//匹配新浪微博
    public static final String FRIENDS_QQ = HOST + "friends.php?m=tencent";//匹配QQ
    public static final String FRIENDS_WECHAT = HOST + "friends.php?m=wechat";//匹配微信

    public static final String ATTENTION = HOST + "other.php?m=follow";//关注
    public static final String BATCH_FOLLOW = HOST + "additions.php?m=followall";//批量关注

    public static final String DRAW_DETAIL = HOST + "painting.php?m=painting_content";//画详情

    //关注动态列表
    public static final String ATTENTION_DYNAMIC_LIST = HOST + "activity.php?m=activity_follow";
    public static final String MY_DRAFT_LIST = HOST + "draft.php?m=painting_draft_list";
    public static final String DRAFT_DELETE = HOST + "draft.php?m=painting_draft_del";

    //艺圈+画列表
    public static final String MATERIAL_DRAW_LIST = HOST + "publicedit.php?m=publicedit_paintlist";
    //艺圈+作品列表
    public static final String MATERIAL_OPUS_LIST = HOST + "publicedit.php?m=publicedit_copyslist";
    //艺圈+改图列表
    public static final String MATERIAL_COMMENT_LIST = HOST + "publicedit.php?m=publicedit_list";
    /**
     * Add, edit and delete for edited images go through the same publicedit.php script and differ
     * only in the m action.
     */
    public static final String MATERIAL_COMMENT_SEND = HOST + "publicedit.php?m=publicedit_add";//艺圈发表改图
    public static final String MATERIAL_COMMENT_MODIFY = HOST + "publicedit.php?m=publicedit_edit";//艺圈修改改图
    public static final String MATERIAL_COMMENT_DELETE = HOST + "publicedit.php?m=publicedit_del";//艺圈删除改图
    public static final String NEWS_LIST = HOST + "knowledge.php?m=knowledge_list";//艺界公告列表页接口
    public static final String NEWS_DETAIL = HOST + "knowledge.php?m=knowledge_content";//艺界公告详情接口

    //首页推荐-----列表
    public static final String RECOMM_DRAW = HOST + "mtx_recommend.php?m=painting_user";
    public static final String RECOMM_OPUS = HOST + "mtx_recommend.php?m=copys_user";
    //首页-----最新
    public static final String RECOMM_NEWEST = HOST + "mtx_recommend.php?m=news_user";
    //首页-----广告页
    public static final String START_ADVERTISEMENT = HOST + "mtx_index.php?m=start";
    public static final String HOMEPAGE_ADVERTISEMENT = HOST + "mtx_index.php?m=index_ad";
    public static final String HOMEPAGE_KNOWLEDGE = HOST + "mtx_material.php?m=material_fication";//知识库

    //相关浏览相关接口
    public static final String RELATE_BROWSE_SEARCH = HOST + "copys.php?m=painting_search";//相关浏览搜索结果列表
    public static final String SEARCH = HOST + "other.php?m=search";//获取搜索
    /**
     * Same script as SEARCH with a separate list action.
     */
    public static final String SEARCH_LIST = HOST + "other.php?m=search_list";
    // 智能推荐
    public static final String INTELLIGENT_MATERIAL_PARAMS = HOST + "matching.php?m=material_fication";//智能推荐 筛选条件参数接口

    public static final String INTELLIGENT_MATERIAL_LIST = HOST + "matching.php?m=materialslist";
    public static final String INTELLIGENT_MATERIAL_RESULT = HOST + "matching.php?m=materials";
    /**
     * The color parameters come from painting_extend.php, while the symbol list and result below
     * use matching.php.
     */
    public static final String INTELLIGENT_SYMBOLIZE_PARAMS = HOST + "painting_extend.php?m=painting_colour";//智能推荐 颜色分类筛选参数

    public static final String INTELLIGENT_SYMBOLIZE_LIST = HOST + "matching.php?m=symbollist";
    public static final String INTELLIGENT_SYMBOLIZE_RESULT = HOST + "matching.php?m=symbol";

    public static final String INVITATION_SEARCH = HOST + "other.php?m=commentlist";//邀请评论列表
    public static final String INVITATION = HOST + "other.php?m=comment";//邀请他人评论

    //发现-->邀请问答
    public static final String INVITATION_FANS = HOST + "mtx_rcomment.php?m=rcomment_fans";//邀请问答列表-粉丝
    public static final String INVITATION_FOLLOW = HOST + "mtx_rcomment.php?m=rcomment_follow";//邀请问答列表--关注
    public static final String INVITATION_RESPONDENTS = HOST + "mtx_rcomment.php?m=rcomment_respondents";//邀请问答列表---别人邀请本人的问答
    /**
     * Every endpoint in this invitation block uses mtx_rcomment.php, and only the action differs.
     */
    public static final String INVITATION_RXAMINE = HOST + "mtx_rcomment.php?m=rcomment_examine";//别人邀请本人的问答 审核

    //实力推荐

    public static final String CONTACTS_MASTER = HOST + "mtx_recommend.php?m=master_fans";
    public static final String CONTACTS_MAYBE_INTERESTED = HOST + "mtx_recommend.php?m=follow_groups";

    /**
     * =========================================================upload===============================================
     */
    public static final String IMAGE_UPLOAD = IMAGE_HOST + "upload_file.php";
    /**
     * Identity-photo uploads go to their own script on IMAGE_HOST, separate from the general
     * IMAGE_UPLOAD.
     */
    public static final String UP_BODY_IMAGE_UPLOAD = IMAGE_HOST + "upload_idphoto.php";


    //==========================================三方账户=============================================
    public static final String HAVE_NOT_BOUND_THIRD_ACCOUNT = "3";
    public static final String NEED_LOGIN_CODE = "000011";//需要登录
    /**
     * The text "timestamp", held as a named constant so the key is spelled the same wherever it is
     * used.
     */
    public static final String TIME_STAMP = "timestamp";


    //================================================图片====================================
    public static final String CUSTOM_BIG_IMAGE_SUFFIX = "?x-oss-process=image/quality,q_80";

}
