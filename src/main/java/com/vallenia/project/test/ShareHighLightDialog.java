/*
 * Shows a pop-up sheet for sharing a highlight collection, given its id, thumbnail and title, to
 * five platforms or for copying its link. shareContent inflates the layout, attaches a separate
 * CustomOnClickListener with the same arguments and builder to each of seven buttons, and shows
 * the sheet. Each tap dismisses the sheet and branches on the view id, and every branch that needs
 * a link builds it with NetWorkUtil.getShareHighlight(id). No share record is posted here, and
 * storage permission is requested only for the two WeChat targets.
 */
package com.vallenia.project.test;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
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
import com.vallenia.project.util.NetWorkUtil;
import com.vallenia.project.util.PermissionChecker;
import com.hmy.popwindow.PopItemAction;
import com.hmy.popwindow.PopWindow;

/**
 * Static helpers only; each call builds its own sheet and listeners.
 */
public class ShareHighLightDialog {
    public static void shareContent(Activity activity, String id, String thumb, String title) {
        //创建分享视图
        View view = View.inflate(activity, R.layout.layout_share_huaga, null);
        //PopWindow基本属性
        PopWindow.Builder mBuilder = new PopWindow.Builder(activity);
        mBuilder.setStyle(PopWindow.PopWindowStyle.PopUp)  //popWindow风格
                .addItemAction(new PopItemAction("选项"))
                .setView(view);

        // Looked up as plain View because only click listeners are attached, not image or text
        // changes.
        View shareWeixin = view.findViewById(R.id.share_weixin);
        shareWeixin.setOnClickListener(new CustomOnClickListener(activity, mBuilder, id, thumb, title));
        View shareFriends = view.findViewById(R.id.share_friends);
        shareFriends.setOnClickListener(new CustomOnClickListener(activity, mBuilder, id, thumb, title));
        View shareQq = view.findViewById(R.id.share_qq);
        shareQq.setOnClickListener(new CustomOnClickListener(activity, mBuilder, id, thumb, title));
        View shareSpace = view.findViewById(R.id.share_space);
        shareSpace.setOnClickListener(new CustomOnClickListener(activity, mBuilder, id, thumb, title));
        View shareBlog = view.findViewById(R.id.share_blog);
        shareBlog.setOnClickListener(new CustomOnClickListener(activity, mBuilder, id, thumb, title));
        View shareLink = view.findViewById(R.id.share_link);
        shareLink.setOnClickListener(new CustomOnClickListener(activity, mBuilder, id, thumb, title));
        View shareCancel = view.findViewById(R.id.share_cancel);
        shareCancel.setOnClickListener(new CustomOnClickListener(activity, mBuilder, id, thumb, title));
        // Shown after all seven listeners are set.
        mBuilder.show();
    }

    /**
     * Stores the arguments from shareContent unchanged, so every branch reads the same id,
     * thumbnail and title.
     */
    private static class CustomOnClickListener implements View.OnClickListener {
        private String id;
        private String thumb;
        private String title;
        private Activity activity;
        private PopWindow.Builder popWindow;

        CustomOnClickListener(Activity activity, PopWindow.Builder popWindow, String id, String thumb, String title) {
            this.activity = activity;
            this.popWindow = popWindow;
            this.id = id;
            this.thumb = thumb;
            this.title = title;
        }

        @Override
        public void onClick(View v) {
            // Runs before the switch, so cancel and every share branch close the sheet.
            popWindow.dismiss();
            switch (v.getId()) {
                case R.id.share_weixin:
                    // Storage permission is requested only in the two WeChat branches; the request
                    // is asynchronous, so the share goes ahead without waiting.
                    initPermissionChecker(activity);
                    Wechat.ShareParams wechatParams = new Wechat.ShareParams();
                    wechatParams.setShareType(Platform.SHARE_WEBPAGE);
                    wechatParams.setTitle(title);
                    wechatParams.setImageUrl(thumb);
                    wechatParams.setUrl(NetWorkUtil.getShareHighlight(id));
                    wechatParams.setSite("画友汇");
                    wechatParams.setSiteUrl("www.painthub.example");
                    Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                    wechat.share(wechatParams);
                    break;
                case R.id.share_friends:
                    initPermissionChecker(activity);
                    WechatMoments.ShareParams friendParams = new WechatMoments.ShareParams();
                    friendParams.setShareType(Platform.SHARE_WEBPAGE);
                    friendParams.setTitle(title);
                    friendParams.setImageUrl(thumb);
                    friendParams.setUrl(NetWorkUtil.getShareHighlight(id));
                    friendParams.setSite("画友汇");
                    friendParams.setSiteUrl("www.painthub.example");
                    Platform friend = ShareSDK.getPlatform(WechatMoments.NAME);
                    friend.share(friendParams);
                    break;
                case R.id.share_qq:
                    // QQ and QZone get no permission request and pass the link through
                    // setTitleUrl.
                    QQ.ShareParams qqParams = new QQ.ShareParams();
                    qqParams.setTitle(title);
                    qqParams.setTitleUrl(NetWorkUtil.getShareHighlight(id));
                    qqParams.setImageUrl(thumb);
                    qqParams.setSite("画友汇");
                    qqParams.setSiteUrl("www.painthub.example");
                    Platform qq = ShareSDK.getPlatform(QQ.NAME);
                    qq.share(qqParams);
                    break;
                case R.id.share_space:
                    QZone.ShareParams qzoneParams = new QZone.ShareParams();
                    qzoneParams.setTitle(title);
                    qzoneParams.setTitleUrl(NetWorkUtil.getShareHighlight(id));
                    qzoneParams.setImageUrl(thumb);
                    qzoneParams.setSite("画友汇");
                    qzoneParams.setSiteUrl("www.painthub.example");
                    Platform qzone = ShareSDK.getPlatform(QZone.NAME);
                    qzone.share(qzoneParams);
                    break;
                case R.id.share_blog:
                    SinaWeibo.ShareParams sinaWeiboParams = new SinaWeibo.ShareParams();
                    // Weibo joins the title and the link with no separator and uses setTitle
                    // instead of setText, so title "Spring" with link L gives "SpringL".
                    sinaWeiboParams.setTitle(TextUtils.concat(title, NetWorkUtil.getShareHighlight(id)).toString());
                    sinaWeiboParams.setImageUrl(thumb);
                    sinaWeiboParams.setSite("画友汇");
                    sinaWeiboParams.setSiteUrl("www.painthub.example");
                    Platform sinaWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                    sinaWeibo.share(sinaWeiboParams);
                    break;
                case R.id.share_link:
                    // Copies the highlight link as plain text labelled "text" and shows a toast as
                    // feedback.
                    ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText("text", NetWorkUtil.getShareHighlight(id)));
                    Toast.makeText(activity, "已复制集锦链接", Toast.LENGTH_SHORT).show();
                    break;
                // Needs no action because the sheet was already dismissed above.
                case R.id.share_cancel:
                    break;
            }
        }
    }

    /**
     * Builds a new checker on each call and asks for read and write storage together with request
     * code 0 when the checker reports them lacking; the result goes to the activity's callback.
     */
    private static void initPermissionChecker(Activity activity) {
        PermissionChecker mPermissionChecker = new PermissionChecker(activity);
        // 缺少权限时请求存储权限
        if (mPermissionChecker.isLackPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }
}
