/*
 * Shows a pop-up share sheet for a company page and sends a link card to WeChat, WeChat Moments,
 * QQ or QZone through ShareSDK. shareCompany inflates the sheet layout and wraps it in a PopWindow
 * builder. It gives each of the five buttons its own listener, and every listener carries the same
 * activity, builder, link, image URL and name. On a click the listener dismisses the sheet, then
 * switches on the clicked view's id to fill that platform's ShareParams and call share. The two
 * WeChat branches ask for storage permissions first; the QQ and QZone branches do not.
 */
package com.vallenia.project.testpersonalcenter.recruit;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.vallenia.project.R;
import com.vallenia.project.util.PermissionChecker;
import com.hmy.popwindow.PopItemAction;
import com.hmy.popwindow.PopWindow;

public class ShareCompanyDialog {
    /**
     * url becomes the shared link, portrait the image URL and nickName the end of the title; the
     * values are stored as given, with no checks.
     */
    public static void shareCompany(final Activity context,String url, String portrait, String nickName){
        View mRootView = View.inflate(context, R.layout.layout_company_share_dialog, null);
        final PopWindow.Builder popWindow = new PopWindow.Builder(context);
        // The sheet uses PopUp style with one item action, and the inflated share layout is its
        // content view.
        popWindow.setStyle(PopWindow.PopWindowStyle.PopUp).addItemAction(new PopItemAction("选项")).setView(mRootView);
        mRootView.findViewById(R.id.share_weixin).setOnClickListener(new CustomOnClickListener(context, popWindow, url, portrait, nickName));
        mRootView.findViewById(R.id.share_friends).setOnClickListener(new CustomOnClickListener(context, popWindow, url, portrait, nickName));
        mRootView.findViewById(R.id.share_qq).setOnClickListener(new CustomOnClickListener(context, popWindow, url, portrait, nickName));
        mRootView.findViewById(R.id.share_space).setOnClickListener(new CustomOnClickListener(context, popWindow, url, portrait, nickName));
        // Cancel gets the same listener, but no switch case matches its id, so clicking it only
        // dismisses the sheet.
        mRootView.findViewById(R.id.share_cancel).setOnClickListener(new CustomOnClickListener(context, popWindow, url, portrait, nickName));
        popWindow.show();
    }

    /**
     * Requests both storage permissions with request code 0 only when the checker reports one
     * missing. The request is asynchronous, so the share call that follows in onClick goes ahead
     * without waiting for the user's answer.
     */
    private static void initPermissionChecker(Activity context){
        PermissionChecker checker = new PermissionChecker(context);
        if (checker.isLackPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(context, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }
    /**
     * Every instance holds what any platform needs, so the switch on the view id, not the
     * instance, picks the target.
     */
    private static class CustomOnClickListener implements View.OnClickListener{
        private Activity context;
        private PopWindow.Builder popWindow;
        private String url;
        private String portrait;
        private String nickName;
        public CustomOnClickListener(Activity context, PopWindow.Builder popWindow, String url, String portrait, String nickName){
            this.context = context;
            this.popWindow = popWindow;
            this.url = url;
            this.portrait = portrait;
            this.nickName = nickName;
        }

        @Override
        public void onClick(View v) {
            // Dismissed before the switch, so the sheet closes for every button, including cancel.
            popWindow.dismiss();
            switch (v.getId()){
                case R.id.share_weixin:
                    initPermissionChecker(context);
                    //微信分享
                    Wechat.ShareParams sp = new Wechat.ShareParams();
                    // SHARE_WEBPAGE makes the share a web page card built from the title, image
                    // and url.
                    sp.setShareType(Platform.SHARE_WEBPAGE);
                    // The title is "公司详情 - " followed by nickName; for example, nickName "Blue
                    // Hall" gives "公司详情 - Blue Hall".
                    sp.setTitle((TextUtils.concat("公司详情"," - ", nickName)).toString());
                    sp.setImageUrl(portrait);
                    sp.setUrl(url);
                    sp.setSite("示例画廊");
                    sp.setSiteUrl("www.artsite.example");

                    Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                    // 直接分享
                    wechat.share(sp);
                    break;
                case R.id.share_friends:
                    initPermissionChecker(context);
                    //朋友圈
                    WechatMoments.ShareParams shareParams = new WechatMoments.ShareParams();
                    shareParams.setShareType(Platform.SHARE_WEBPAGE);
                    shareParams.setTitle((TextUtils.concat("公司详情"," - ", nickName)).toString());
                    shareParams.setImageUrl(portrait);
                    shareParams.setUrl(url);
                    shareParams.setSite("示例画廊");
                    shareParams.setSiteUrl("www.artsite.example");
                    Platform weChatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
                    weChatMoments.share(shareParams);
                    break;
                case R.id.share_qq:
                    // QQ and QZone get the link through setTitleUrl instead of setUrl, and no
                    // share type is set.
                    QQ.ShareParams qqShareParams = new QQ.ShareParams();
                    qqShareParams.setTitle((TextUtils.concat("公司详情"," - ", nickName)).toString());
                    qqShareParams.setTitleUrl(url);
                    qqShareParams.setImageUrl(portrait);
                    qqShareParams.setSite("示例画廊");
                    qqShareParams.setSiteUrl("www.artsite.example");

                    Platform qqPlatform = ShareSDK.getPlatform(QQ.NAME);
                    qqPlatform.share(qqShareParams);
                    break;
                case R.id.share_space:
                    QZone.ShareParams spaceShareParams = new QZone.ShareParams();
                    spaceShareParams.setTitle((TextUtils.concat("公司详情"," - ", nickName)).toString());
                    spaceShareParams.setTitleUrl(url);
                    spaceShareParams.setImageUrl(portrait);
                    spaceShareParams.setSite("示例画廊");
                    spaceShareParams.setSiteUrl("www.artsite.example");

                    Platform spacePlatform = ShareSDK.getPlatform(QZone.NAME);
                    spacePlatform.share(spaceShareParams);
                    break;
            }
        }
    }

}
