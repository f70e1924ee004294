/*
 * Shows a pop-up share sheet for one Huaga folder and sends the folder to the service the user
 * picks. shareContent inflates the sheet and wraps it in a PopWindow builder. It gives each button
 * its own CustomOnClickListener, and all of them hold the same activity, builder and Huaga. A tap
 * closes the sheet and then builds ShareSDK parameters from the Huaga's name, nickname,
 * introduction, thumbnail and share URL; the link button copies that URL to the clipboard instead.
 * Before the two WeChat shares, initPermissionChecker asks for storage access.
 */
package com.vallenia.project.test;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.vallenia.project.R;
import com.vallenia.project.bean.Huaga;
import com.vallenia.project.util.NetWorkUtil;
import com.vallenia.project.util.PermissionChecker;
import com.hmy.popwindow.PopItemAction;
import com.hmy.popwindow.PopWindow;

public class ShareHuagaDialog {
    /**
     * Routes each tap by view id. Adding a button needs both a new case here and a registration in
     * shareContent.
     */
    private static class CustomOnClickListener implements View.OnClickListener{
        private Activity activity;
        private PopWindow.Builder popwindow;
        private Huaga hg;

        public CustomOnClickListener(Activity activity, PopWindow.Builder popwindow, Huaga hg) {
            this.activity = activity;
            this.popwindow = popwindow;
            this.hg = hg;
        }

        @Override
        public void onClick(View v) {
            // Dismissing before the switch closes the sheet for every tap, including cancel and
            // any id not matched below.
            popwindow.dismiss();
            switch (v.getId()){
                case R.id.share_weixin:
                    // requestPermissions returns at once without waiting for the user's answer, so
                    // the share below goes ahead whether or not access is granted.
                    initPermissionChecker(activity);
                    Wechat.ShareParams wechatParams = new Wechat.ShareParams();
                    // 网页分享
                    wechatParams.setShareType(Platform.SHARE_WEBPAGE);
                    // The title joins name, a dash, nickname, a fixed suffix, a comma and the
                    // introduction. For name "Spring", nickname "user1" and introduction
                    // "Sketches" it reads "Spring-user1", then the suffix, then ",Sketches". Each
                    // case below builds this title again.
                    wechatParams.setTitle(TextUtils.concat(hg.getName(),"-",hg.getNickname(),"的画夹",",",hg.getIntroduce()).toString());
                    wechatParams.setImageUrl(hg.getThumb());
                    // Only the two WeChat cases set a web-page share type and pass the folder link
                    // through setUrl.
                    wechatParams.setUrl(NetWorkUtil.getShareHuagaUrl(hg));
                    wechatParams.setSite("示例画廊");
                    wechatParams.setSiteUrl("www.artsite.example");
                    // 执行图文分享
                    Platform weChat = ShareSDK.getPlatform(Wechat.NAME);
                    weChat.share(wechatParams);
                    break;

                case R.id.share_friends:
                    initPermissionChecker(activity);
                    WechatMoments.ShareParams friendParams = new WechatMoments.ShareParams();
                    // 网页分享
                    friendParams.setShareType(Platform.SHARE_WEBPAGE);
                    friendParams.setTitle(TextUtils.concat(hg.getName(),"-",hg.getNickname(),"的画夹",",",hg.getIntroduce()).toString());
                    friendParams.setImageUrl(hg.getThumb());
                    friendParams.setUrl(NetWorkUtil.getShareHuagaUrl(hg));
                    friendParams.setSite("示例画廊");
                    friendParams.setSiteUrl("www.artsite.example");
                    // 执行图文分享
                    Platform weChatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
                    weChatMoments.share(friendParams);
                    break;

                // QQ and QZone set no share type and pass the folder link as the title URL rather
                // than through setUrl.
                case R.id.share_qq:
                    QQ.ShareParams qqParams = new QQ.ShareParams();
                    qqParams.setTitle(TextUtils.concat(hg.getName(),"-",hg.getNickname(),"的画夹",",",hg.getIntroduce()).toString());
                    qqParams.setTitleUrl(NetWorkUtil.getShareHuagaUrl(hg));
                    qqParams.setImageUrl(hg.getThumb());
                    qqParams.setSite("示例画廊");
                    qqParams.setSiteUrl("www.artsite.example");
                    // 执行图文分享
                    Platform qq = ShareSDK.getPlatform (QQ.NAME);
                    qq.share(qqParams);
                    break;

                case R.id.share_space:
                    QZone.ShareParams qzoneParams = new QZone.ShareParams();
                    qzoneParams.setTitle(TextUtils.concat(hg.getName(),"-",hg.getNickname(),"的画夹",",",hg.getIntroduce()).toString());
                    //参数titleUrl是标题的网络链接
                    qzoneParams.setTitleUrl(NetWorkUtil.getShareHuagaUrl(hg));
                    qzoneParams.setImageUrl(hg.getThumb());
                    qzoneParams.setSite("示例画廊");
                    qzoneParams.setSiteUrl("www.artsite.example");
                    // 执行图文分享
                    Platform space = ShareSDK.getPlatform (QZone.NAME);
                    space.share(qzoneParams);

                    break;

                case R.id.share_blog:
                    SinaWeibo.ShareParams sinaWeiboParams = new SinaWeibo.ShareParams();
                    // Weibo gets no separate link field. The URL is appended straight after the
                    // introduction inside the title text, with no separator between them.
                    sinaWeiboParams.setTitle(TextUtils.concat(hg.getName(),"-",hg.getNickname(),"的画夹",",",hg.getIntroduce(),NetWorkUtil.getShareHuagaUrl(hg)).toString());
                    sinaWeiboParams.setImageUrl(hg.getThumb());
                    sinaWeiboParams.setSite("示例画廊");
                    sinaWeiboParams.setSiteUrl("www.artsite.example");
                    // 执行图文分享
                    Platform sina =  ShareSDK.getPlatform (SinaWeibo.NAME);
                    sina.share(sinaWeiboParams);

                    break;

                case R.id.share_link:
                    // Copies only the share URL, under the clip label "text", and confirms with a
                    // short toast. Nothing is sent to a share service.
                    ClipboardManager cm = (ClipboardManager)activity.getSystemService(activity.CLIPBOARD_SERVICE);
                    // 将文本内容放到系统剪贴板里。
                    ClipData clip = ClipData.newPlainText("text", NetWorkUtil.getShareHuagaUrl(hg));
                    cm.setPrimaryClip(clip);
                    Toast.makeText(activity,"已复制画夹链接",Toast.LENGTH_SHORT).show();
                    break;

                // Cancel needs no work of its own because the sheet was already dismissed above.
                case R.id.share_cancel:
                    break;
            }
        }
    }
    /**
     * Each of the seven ids must exist in layout_share_huaga, because the findViewById results are
     * used directly.
     */
    public static void shareContent(Activity activity, Huaga hg){
        View view = View.inflate(activity, R.layout.layout_share_huaga, null);
        final PopWindow.Builder window = new PopWindow.Builder(activity);
        window.setStyle(PopWindow.PopWindowStyle.PopUp)
                .addItemAction(new PopItemAction("选项"))
                .setView(view);

        // Every button gets a separate listener instance, but all of them share one builder, so
        // any of them can dismiss the same window.
        view.findViewById(R.id.share_weixin).setOnClickListener(new CustomOnClickListener(activity,window,hg));
        view.findViewById(R.id.share_friends).setOnClickListener(new CustomOnClickListener(activity,window,hg));
        view.findViewById(R.id.share_qq).setOnClickListener(new CustomOnClickListener(activity,window,hg));
        view.findViewById(R.id.share_space).setOnClickListener(new CustomOnClickListener(activity,window,hg));
        view.findViewById(R.id.share_blog).setOnClickListener(new CustomOnClickListener(activity,window,hg));
        view.findViewById(R.id.share_link).setOnClickListener(new CustomOnClickListener(activity,window,hg));
        view.findViewById(R.id.share_cancel).setOnClickListener(new CustomOnClickListener(activity,window,hg));

        // All listeners are attached before show, so the sheet is fully wired when it appears.
        window.show();
    }

    //==============================================================================================
    //申请sdcard读写权限
    private static void initPermissionChecker(Activity activity){
        String[] permissions={
                Manifest.permission.READ_EXTERNAL_STORAGE,Manifest. permission.WRITE_EXTERNAL_STORAGE,
        };
        // requestPermissions is called only when isLackPermissions reports a missing storage
        // permission. It uses request code 0.
        PermissionChecker mPermissionChecker = new PermissionChecker(activity);
        //判断是否缺少权限
        if(mPermissionChecker.isLackPermissions(permissions)){
            //请求权限方法
            ActivityCompat.requestPermissions(activity, permissions ,0 );
        }

    }
}
