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

/**
 * Builds the share popup for one Huaga and routes each button to a ShareSDK platform or to the
 * clipboard.
 */
public class ShareHuagaDialog {
    /**
     * One instance per button. All of them share the same activity, popup builder and Huaga, and
     * the clicked view id picks the target.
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
            // The popup closes first on every button, including cancel, so the cancel case needs
            // no work of its own.
            popwindow.dismiss();
            switch (v.getId()){
                case R.id.share_weixin:
                    // Only the two WeChat targets ask for storage permission. The request does not
                    // wait for an answer, so the share below runs whether or not it is granted.
                    initPermissionChecker(activity);
                    Wechat.ShareParams sp1 = new Wechat.ShareParams();
                    // 网页分享
                    sp1.setShareType(Platform.SHARE_WEBPAGE);
                    // The title is name, "-", nickname, the folder suffix, a comma, then the
                    // introduction, e.g. "Sunset-Ann的画夹,Oil study". Every platform branch builds
                    // the same text.
                    sp1.setTitle(TextUtils.concat(hg.getName(),"-",hg.getNickname(),"的画夹",",",hg.getIntroduce()).toString());
                    sp1.setImageUrl(hg.getThumb());
                    sp1.setUrl(NetWorkUtil.getShareHuagaUrl(hg));
                    sp1.setSite("示例画廊");
                    sp1.setSiteUrl("www.artsite.example");
                    // 执行图文分享
                    Platform weChat = ShareSDK.getPlatform(Wechat.NAME);
                    weChat.share(sp1);
                    break;

                case R.id.share_friends:
                    initPermissionChecker(activity);
                    WechatMoments.ShareParams sp2 = new WechatMoments.ShareParams();
                    // 网页分享
                    sp2.setShareType(Platform.SHARE_WEBPAGE);
                    sp2.setTitle(TextUtils.concat(hg.getName(),"-",hg.getNickname(),"的画夹",",",hg.getIntroduce()).toString());
                    sp2.setImageUrl(hg.getThumb());
                    sp2.setUrl(NetWorkUtil.getShareHuagaUrl(hg));
                    sp2.setSite("示例画廊");
                    sp2.setSiteUrl("www.artsite.example");
                    // 执行图文分享
                    Platform weChatMoments = ShareSDK.getPlatform(WechatMoments.NAME);
                    weChatMoments.share(sp2);
                    break;

                case R.id.share_qq:
                    QQ.ShareParams sp3 = new QQ.ShareParams();
                    sp3.setTitle(TextUtils.concat(hg.getName(),"-",hg.getNickname(),"的画夹",",",hg.getIntroduce()).toString());
                    // QQ and QZone carry the link as titleUrl, while the WeChat targets use
                    // setUrl.
                    sp3.setTitleUrl(NetWorkUtil.getShareHuagaUrl(hg));
                    sp3.setImageUrl(hg.getThumb());
                    sp3.setSite("示例画廊");
                    sp3.setSiteUrl("www.artsite.example");
                    // 执行图文分享
                    Platform qq = ShareSDK.getPlatform (QQ.NAME);
                    qq.share(sp3);
                    break;

                case R.id.share_space:
                    QZone.ShareParams sp4 = new QZone.ShareParams();
                    sp4.setTitle(TextUtils.concat(hg.getName(),"-",hg.getNickname(),"的画夹",",",hg.getIntroduce()).toString());
                    //参数titleUrl是标题的网络链接
                    sp4.setTitleUrl(NetWorkUtil.getShareHuagaUrl(hg));
                    sp4.setImageUrl(hg.getThumb());
                    sp4.setSite("示例画廊");
                    sp4.setSiteUrl("www.artsite.example");
                    // 执行图文分享
                    Platform space = ShareSDK.getPlatform (QZone.NAME);
                    space.share(sp4);

                    break;

                case R.id.share_blog:
                    SinaWeibo.ShareParams sp5 = new SinaWeibo.ShareParams();
                    // Weibo gets no separate link field here, so the share URL is appended
                    // directly after the introduction with no separator.
                    sp5.setTitle(TextUtils.concat(hg.getName(),"-",hg.getNickname(),"的画夹",",",hg.getIntroduce(),NetWorkUtil.getShareHuagaUrl(hg)).toString());
                    sp5.setImageUrl(hg.getThumb());
                    sp5.setSite("示例画廊");
                    sp5.setSiteUrl("www.artsite.example");
                    // 执行图文分享
                    Platform sina =  ShareSDK.getPlatform (SinaWeibo.NAME);
                    sina.share(sp5);

                    break;

                case R.id.share_link:
                    // Copy link puts only the share URL on the clipboard and confirms with a
                    // toast. No ShareSDK call is made.
                    ClipboardManager cm = (ClipboardManager)activity.getSystemService(activity.CLIPBOARD_SERVICE);
                    // 将文本内容放到系统剪贴板里。
                    ClipData sp6 = ClipData.newPlainText("text", NetWorkUtil.getShareHuagaUrl(hg));
                    cm.setPrimaryClip(sp6);
                    Toast.makeText(activity,"已复制画夹链接",Toast.LENGTH_SHORT).show();
                    break;

                case R.id.share_cancel:
                    break;
            }
        }
    }
    /**
     * Every button gets its own listener but the same builder, so a dismiss from any listener
     * closes this popup.
     */
    public static void shareContent(Activity activity, Huaga hg){
        View view = View.inflate(activity, R.layout.layout_share_huaga, null);
        final PopWindow.Builder window = new PopWindow.Builder(activity);
        window.setStyle(PopWindow.PopWindowStyle.PopUp)
                .addItemAction(new PopItemAction("选项"))
                .setView(view);

        view.findViewById(R.id.share_weixin).setOnClickListener(new CustomOnClickListener(activity,window,hg));
        view.findViewById(R.id.share_friends).setOnClickListener(new CustomOnClickListener(activity,window,hg));
        view.findViewById(R.id.share_qq).setOnClickListener(new CustomOnClickListener(activity,window,hg));
        view.findViewById(R.id.share_space).setOnClickListener(new CustomOnClickListener(activity,window,hg));
        view.findViewById(R.id.share_blog).setOnClickListener(new CustomOnClickListener(activity,window,hg));
        view.findViewById(R.id.share_link).setOnClickListener(new CustomOnClickListener(activity,window,hg));
        view.findViewById(R.id.share_cancel).setOnClickListener(new CustomOnClickListener(activity,window,hg));

        window.show();
    }

    //==============================================================================================
    //申请sdcard读写权限
    private static void initPermissionChecker(Activity activity){
        // Read and write storage are requested together, with request code 0, when the checker
        // reports them lacking.
        String[] permissions={
                Manifest.permission.READ_EXTERNAL_STORAGE,Manifest. permission.WRITE_EXTERNAL_STORAGE,
        };
        PermissionChecker mPermissionChecker = new PermissionChecker(activity);
        //判断是否缺少权限
        if(mPermissionChecker.isLackPermissions(permissions)){
            //请求权限方法
            ActivityCompat.requestPermissions(activity, permissions ,0 );
        }

    }
}
