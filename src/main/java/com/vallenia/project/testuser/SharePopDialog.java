/*
 * Builds a pop-up share menu for either a user profile or a drawing, wiring each icon in one
 * inflated layout to a listener that first dismisses the menu and then dispatches on the tapped
 * view's id. The profile path hides the drawing-only entries. The drawing path shows nothing
 * unless the drawing's review status is "2", and it shows either the edit icon or the report icon
 * depending on who owns the drawing. Share actions fill a ShareSDK ShareParams object and call
 * share on the matching platform. Drawing shares also post a record to the server through
 * shareNotification, and the Wechat-based branches first ask for storage permission.
 */
package com.vallenia.project.testuser;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.vallenia.project.R;
import com.vallenia.project.bean.DrawDetail;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testdrawdetails.invitation.InvitationActivity;
import com.vallenia.project.ui.common.ReportActivity;
import com.vallenia.project.ui.draw.SendDrawActivity;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.NetWorkUtil;
import com.vallenia.project.util.PermissionChecker;
import com.vallenia.project.util.ResponseHandler;
import com.hmy.popwindow.PopItemAction;
import com.hmy.popwindow.PopWindow;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享信息
 *
 */
public class SharePopDialog {

    /**
     * Inflates the share layout, wraps it in a PopWindow builder, attaches listeners and shows the
     * menu. The detail object is not read here; its fields are only read later, inside onClick,
     * when an icon is tapped.
     */
    public static void shareUser(final Activity context, UserDetails2 detail) {
        View view = View.inflate(context, R.layout.layout_userdetail2_share_dialog, null);
        // The same builder is used to show the menu here and is handed to every listener, so any
        // tap can dismiss it.
        PopWindow.Builder builder = new PopWindow.Builder(context)
                .setStyle(PopWindow.PopWindowStyle.PopUp)
                .addItemAction(new PopItemAction("选项"))
                .setView(view);
        // Each icon gets its own listener, but all of them share the same context, builder and
        // detail. The listener does not know which icon it is on; onClick switches on the view id.
        view.findViewById(R.id.share_weixin).setOnClickListener(new CustomOnClickListener(context,builder,detail));
        view.findViewById(R.id.share_friends).setOnClickListener(new CustomOnClickListener(context,builder,detail));
        view.findViewById(R.id.share_qq).setOnClickListener(new CustomOnClickListener(context,builder,detail));
        view.findViewById(R.id.share_space).setOnClickListener(new CustomOnClickListener(context,builder,detail));
        view.findViewById(R.id.share_blog).setOnClickListener(new CustomOnClickListener(context,builder,detail));
        // These four entries have no case in CustomOnClickListener, so tapping them would only
        // close the menu; they are hidden instead.
        view.findViewById(R.id.share_weixin_snapshot).setVisibility(View.GONE);
        view.findViewById(R.id.share_friends_snapshot).setVisibility(View.GONE);
        view.findViewById(R.id.share_request).setVisibility(View.GONE);
        view.findViewById(R.id.share_update).setVisibility(View.GONE);
        view.findViewById(R.id.share_report).setOnClickListener(new CustomOnClickListener(context,builder,detail));
        view.findViewById(R.id.share_link).setOnClickListener(new CustomOnClickListener(context,builder,detail));
        // Cancel has no matching case and falls to default, so a tap only runs the dismiss at the
        // top of onClick.
        view.findViewById(R.id.share_cancel).setOnClickListener(new CustomOnClickListener(context,builder,detail));
        builder.show();
    }

    /**
     * Handles taps in the profile menu. Unlike DrawDetailOnClickListener, it never calls
     * shareNotification, so profile shares are not recorded on the server.
     */
    private static class CustomOnClickListener implements View.OnClickListener {

        /**
         * The context is used to start activities, request permissions and reach the clipboard.
         * popWindow is the builder that showed the menu.
         */
        private Activity context;
        private PopWindow.Builder popWindow;
        private UserDetails2 detail;

        public CustomOnClickListener(Activity context, PopWindow.Builder popWindow, UserDetails2 detail) {
            this.context = context;
            this.popWindow = popWindow;
            this.detail = detail;
        }

        @Override
        public void onClick(View view) {
            // Dismissing before the switch closes the menu for every id, including cancel and any
            // id that falls to default.
            popWindow.dismiss();
            switch (view.getId()) {
                //微信
                case R.id.share_weixin:
                    // requestPermissions returns at once, so the share below runs whatever the
                    // user answers to the system dialog.
                    initPermissionChecker(context);
                    Platform.ShareParams spWechat = new Wechat.ShareParams();
                    // SHARE_WEBPAGE sends a link card built from the title, the portrait image URL
                    // and the profile URL from getShareUserUrl.
                    spWechat.setShareType(Platform.SHARE_WEBPAGE);
                    // The title is the fixed prefix followed by the nickname; for example,
                    // nickname "Lin" gives the prefix plus "Lin".
                    spWechat.setTitle(TextUtils.concat("画谱星用户 - ", detail.getNickname()).toString());
                    spWechat.setImageUrl(detail.getPortrait());
                    spWechat.setUrl(NetWorkUtil.getShareUserUrl(detail.getUserid()));
                    spWechat.setSite("画谱星");
                    spWechat.setSiteUrl("www.huapuxing.example");
                    Platform platformWechat = ShareSDK.getPlatform(Wechat.NAME);
                    platformWechat.share(spWechat);
                    break;
                //朋友圈
                case R.id.share_friends:
                    initPermissionChecker(context);
                    Platform.ShareParams spMoments = new WechatMoments.ShareParams();
                    spMoments.setShareType(Platform.SHARE_WEBPAGE);
                    spMoments.setTitle(TextUtils.concat("画谱星用户 - ", detail.getNickname()).toString());
                    spMoments.setImageUrl(detail.getPortrait());
                    spMoments.setUrl(NetWorkUtil.getShareUserUrl(detail.getUserid()));
                    spMoments.setSite("画谱星");
                    spMoments.setSiteUrl("www.huapuxing.example");
                    Platform platformMoments = ShareSDK.getPlatform(WechatMoments.NAME);
                    platformMoments.share(spMoments);
                    break;
                //QQ
                case R.id.share_qq:
                    // QQ and QZone carry the profile link as the title URL rather than through
                    // setUrl, and no share type is set for them.
                    Platform.ShareParams spQQ = new QQ.ShareParams();
                    spQQ.setTitle(TextUtils.concat("画谱星用户 - ", detail.getNickname()).toString());
                    spQQ.setTitleUrl(NetWorkUtil.getShareUserUrl(detail.getUserid())); // 标题的超链接
                    spQQ.setImageUrl(detail.getPortrait());
                    spQQ.setSite("画谱星");
                    spQQ.setSiteUrl("www.huapuxing.example");
                    Platform platformQQ = ShareSDK.getPlatform(QQ.NAME);
                    platformQQ.share(spQQ);
                    break;
                //QQ空间
                case R.id.share_space:
                    Platform.ShareParams spQZone = new QZone.ShareParams();
                    spQZone.setTitle(TextUtils.concat("画谱星用户 - ", detail.getNickname()).toString());
                    spQZone.setTitleUrl(NetWorkUtil.getShareUserUrl(detail.getUserid()));
                    spQZone.setImageUrl(detail.getPortrait());
                    spQZone.setSite("画谱星");
                    spQZone.setSiteUrl("www.huapuxing.example");
                    Platform platformQZone = ShareSDK.getPlatform(QZone.NAME);
                    platformQZone.share(spQZone);
                    break;
                //新浪微博
                case R.id.share_blog:
                    Platform.ShareParams spBlog = new SinaWeibo.ShareParams();
                    // This branch sets no separate URL, so the link is placed inside the text
                    // after a space: the prefix, then "Lin", then " ", then the profile URL.
                    spBlog.setText(TextUtils.concat("画谱星用户 - ", detail.getNickname(),
                            " ", NetWorkUtil.getShareUserUrl(detail.getUserid())).toString());
                    spBlog.setImageUrl(detail.getPortrait());
                    spBlog.setSite("画谱星");
                    spBlog.setSiteUrl("www.huapuxing.example");
                    Platform platformBlog = ShareSDK.getPlatform(SinaWeibo.NAME);
                    platformBlog.share(spBlog);
                    break;
                //举报
                case R.id.share_report:
                    // The report screen receives only the reported user's id here. The drawing
                    // report in DrawDetailOnClickListener also passes catid and newsid.
                    Intent report = new Intent(context, ReportActivity.class);
                    //tuserid 被举用户
                    report.putExtra("tuserid", detail.getUserid());
                    context.startActivity(report);
                    break;
                //复制链接
                case R.id.share_link:
                    // Puts the profile URL on the clipboard as plain text labelled "text",
                    // replacing the current primary clip. A toast then confirms the copy.
                    ClipboardManager clipboard = (ClipboardManager)
                            context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text", NetWorkUtil.getShareUserUrl(detail.getUserid()));
                    clipboard.setPrimaryClip(clip);// 当前文本复制到剪切板
                    Toast.makeText(context, "已复制作品链接", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 作品分享
     */
    public static void shareWorksDetail(final Activity context){

    }

    /**
     * 画谱分享
     */
    public static void shareDrawDetail(final Activity context, String snapUrl, DrawDetail detail) {
        // Uses the same layout as the profile menu, but all eleven entries get listeners. Only the
        // two snapshot icons receive snapUrl.
        View view = View.inflate(context, R.layout.layout_userdetail2_share_dialog, null);
        PopWindow.Builder builder = new PopWindow.Builder(context)
                .setStyle(PopWindow.PopWindowStyle.PopUp)
                //设置title
                .addItemAction(new PopItemAction("选项"))
                .setView(view);
        //微信
        ImageView wechat = (ImageView) view.findViewById(R.id.share_weixin);
        // Each icon again gets its own listener sharing the same builder and detail, so every tap
        // dismisses the one menu.
        wechat.setOnClickListener(new DrawDetailOnClickListener(context, builder, detail));
        //朋友圈
        ImageView moments = (ImageView) view.findViewById(R.id.share_friends);
        moments.setOnClickListener(new DrawDetailOnClickListener(context, builder, detail));
        //QQ
        ((ImageView) view.findViewById(R.id.share_qq)).setOnClickListener(new DrawDetailOnClickListener(context,
                builder, detail));
        //空间
        ((ImageView) view.findViewById(R.id.share_space)).setOnClickListener(new DrawDetailOnClickListener(context,
                builder, detail));
        //微博
        ((ImageView) view.findViewById(R.id.share_blog)).setOnClickListener(new DrawDetailOnClickListener(context,
                builder, detail));
        //截图微信
        ImageView wxSnapshot = (ImageView) view.findViewById(R.id.share_weixin_snapshot);
        // The four-argument constructor stores snapUrl. Only the snapshot cases read it; all other
        // listeners leave it null.
        wxSnapshot.setOnClickListener(new DrawDetailOnClickListener(context, builder, detail, snapUrl));
        //截图朋友圈
        ImageView fSnapshot = (ImageView) view.findViewById(R.id.share_friends_snapshot);
        fSnapshot.setOnClickListener(new DrawDetailOnClickListener(context, builder, detail, snapUrl));
        //请帖
        ImageView request = (ImageView) view.findViewById(R.id.share_request);
        request.setOnClickListener(new DrawDetailOnClickListener(context, builder, detail));
        //更新
        final ImageView update = (ImageView) view.findViewById(R.id.share_update);
        // Update and report are both wired here. Their visibility is decided below, after the
        // review check.
        update.setOnClickListener(new DrawDetailOnClickListener(context, builder, detail));
        //举报
        final ImageView report = (ImageView) view.findViewById(R.id.share_report);
        report.setOnClickListener(new DrawDetailOnClickListener(context, builder, detail));
        //链接
        ImageView copyLink = (ImageView) view.findViewById(R.id.share_link);
        copyLink.setOnClickListener(new DrawDetailOnClickListener(context, builder, detail));
        //取消
        TextView cancel = (TextView) view.findViewById(R.id.share_cancel);
        cancel.setOnClickListener(new DrawDetailOnClickListener(context, builder, detail));
        //IsExamine 2：审核通过
        if (!TextUtils.equals(detail.getIsexamine(), "2")) {
            // Only review status "2" lets the menu appear. TextUtils.equals treats a null status
            // as unequal, so a missing status also leads to this toast and the return, and
            // builder.show() is never reached.
            Toast.makeText(context, "画谱尚未通过审核", Toast.LENGTH_SHORT).show();
            return;
        }
        //如果画谱是本人发布，则显示修改图标；反之。显示举报图标
        if(detail!=null && GlobalInfoManager.getUserInfo(context)!=null &&
                TextUtils.equals(detail.getUserid(),GlobalInfoManager.getUserInfo(context).getUserid())) {
            // The logged-in user's id matches the drawing's owner, so the edit icon is shown and
            // report is hidden. A user who is not logged in, or who is a different user, gets the
            // opposite.
            update.setVisibility(View.VISIBLE);
            report.setVisibility(View.GONE);
        } else {
            update.setVisibility(View.GONE);
            report.setVisibility(View.VISIBLE);
        }
        // Reached only for drawings that passed review.
        builder.show();
    }

    /**
     * 分享后提交数据
     */
    private static void shareNotification(Context context, String catid, String newsid,
                                          String tuserid, String url, String type) {
        // Returns without sending anything when there is no context, no stored user, or an empty
        // user id, so shares by users who are not logged in are never recorded. Callers invoke
        // this right after platform.share returns, not after the platform reports success.
        if (context == null || GlobalInfoManager.getUserInfo(context) == null ||
                TextUtils.isEmpty(GlobalInfoManager.getUserInfo(context).getUserid()))
            return;
        // The form body holds the sharer's id, the content category, the item id, the owner's id,
        // the shared URL and a platform label chosen by the caller.
        RequestParams params = new RequestParams();
        params.put("userid", GlobalInfoManager.getUserInfo(context).getUserid());
        params.put("catid", catid);
        params.put("newsid", newsid);
        params.put("tuserid", tuserid);
        params.put("url", url);
        params.put("type", type);
        String uploadUrl = "https://api.huapuxing.example/AndroidApi/other.php?m=share";
        // The post is asynchronous and the success parser reads nothing, so the response content
        // is ignored and callers never see the outcome.
        AsyncHttpClientUtil.post(context, uploadUrl, params, new ResponseHandler(context, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject jsonContent) throws JSONException {

            }
        });
    }


    /**
     * Handles taps in the drawing menu. Every share case calls shareNotification with catid "6"
     * after calling share.
     */
    private static class DrawDetailOnClickListener implements View.OnClickListener {
        /**
         * snapUrl is set only through the four-argument constructor and is read only by the
         * snapshot cases.
         */
        private Activity context;
        private PopWindow.Builder popWindow;
        private DrawDetail detail;
        private String snapUrl;

        /**
         * Leaves snapUrl null; used for every icon except the two snapshot ones.
         */
        public DrawDetailOnClickListener(Activity context, PopWindow.Builder popWindow, DrawDetail detail) {
            this.context = context;
            this.popWindow = popWindow;
            this.detail = detail;
        }

        public DrawDetailOnClickListener(Activity context, PopWindow.Builder popWindow, DrawDetail detail, String
                snapUrl) {
            this.context = context;
            this.popWindow = popWindow;
            this.detail = detail;
            this.snapUrl = snapUrl;
        }

        @Override
        public void onClick(View v) {
            // Dismissing first closes the menu for every id, including cancel, which falls to
            // default.
            popWindow.dismiss();
            switch (v.getId()) {
                //微信
                case R.id.share_weixin:
                    // The permission request does not block; the share below proceeds immediately.
                    initPermissionChecker(context);
                    Platform.ShareParams spWechat = new Wechat.ShareParams();
                    spWechat.setShareType(Platform.SHARE_WEBPAGE);
                    // The Wechat session card keeps title and introduction in separate fields,
                    // unlike the Moments branch below.
                    spWechat.setTitle(detail.getTitle());
                    spWechat.setText(detail.getIntroduce());
                    spWechat.setImageUrl(detail.getThumb());
                    spWechat.setUrl(NetWorkUtil.getShareDrawUrl(detail.getId(), detail.getUserid()));
                    spWechat.setSite("画谱星");
                    spWechat.setSiteUrl("www.huapuxing.example");
                    Platform platformWechat = ShareSDK.getPlatform(Wechat.NAME);
                    platformWechat.share(spWechat);
                    // The type label is passed as a literal string. The snapshot branches reuse
                    // the same two Wechat labels, so the type alone does not separate snapshot
                    // shares from link shares.
                    shareNotification(context, "6", detail.getId(), detail.getUserid(), NetWorkUtil.getShareDrawUrl
                            (detail.getId(), detail.getUserid()), "微信");
                    break;
                //朋友圈
                case R.id.share_friends:
                    initPermissionChecker(context);
                    Platform.ShareParams spMoments = new WechatMoments.ShareParams();
                    spMoments.setShareType(Platform.SHARE_WEBPAGE);
                    // No text is set in this branch, so the introduction travels inside the title:
                    // title "Lake" and introduction "Dawn" give "Lake-Dawn".
                    spMoments.setTitle(TextUtils.concat(detail.getTitle(), "-", detail.getIntroduce()).toString());
                    spMoments.setImageUrl(detail.getThumb());
                    spMoments.setUrl(NetWorkUtil.getShareDrawUrl(detail.getId(), detail.getUserid()));
                    spMoments.setSite("画谱星");
                    spMoments.setSiteUrl("www.huapuxing.example");
                    Platform platformMoments = ShareSDK.getPlatform(WechatMoments.NAME);
                    platformMoments.share(spMoments);
                    shareNotification(context, "6", detail.getId(), detail.getUserid(), NetWorkUtil
                            .getShareDrawUrl(detail.getId(), detail.getUserid()), "微信朋友圈");
                    break;
                //QQ
                case R.id.share_qq:
                    Platform.ShareParams spQQ = new QQ.ShareParams();
                    spQQ.setTitle(detail.getTitle());
                    // As in the profile menu, QQ takes the drawing link as the title URL and sets
                    // no share type.
                    spQQ.setTitleUrl(NetWorkUtil.getShareDrawUrl(detail.getId(), detail.getUserid())); // 标题的超链接
                    spQQ.setText(detail.getIntroduce());
                    spQQ.setImageUrl(detail.getThumb());
                    spQQ.setSite("画谱星");
                    spQQ.setSiteUrl("www.huapuxing.example");
                    Platform platformQQ = ShareSDK.getPlatform(QQ.NAME);
                    platformQQ.share(spQQ);
                    shareNotification(context, "6", detail.getId(), detail.getUserid(),
                            NetWorkUtil.getShareDrawUrl(detail.getId(), detail.getUserid()), "QQ");
                    break;
                //QQ空间
                case R.id.share_space:
                    Platform.ShareParams spQZone = new QZone.ShareParams();
                    spQZone.setTitle(detail.getTitle());
                    spQZone.setTitleUrl(NetWorkUtil.getShareDrawUrl(detail.getId(), detail.getUserid()));
                    // The introduction becomes the text only when it is non-empty; an empty
                    // introduction leaves the text unset.
                    if (!detail.getIntroduce().equals("")) {
                        spQZone.setText(detail.getIntroduce());
                    }
                    spQZone.setImageUrl(detail.getThumb());
                    spQZone.setSite("画谱星");
                    spQZone.setSiteUrl("www.huapuxing.example");
                    Platform platformQZone = ShareSDK.getPlatform(QZone.NAME);
                    platformQZone.share(spQZone);
                    shareNotification(context, "6", detail.getId(), detail.getUserid(), NetWorkUtil
                            .getShareDrawUrl(detail.getId(), detail.getUserid()), "QQ空间");
                    break;
                //新浪微博
                case R.id.share_blog:
                    Platform.ShareParams spBlog = new SinaWeibo.ShareParams();
                    // The link goes inside the text because no URL field is set. For example,
                    // "Lake", "Dawn" and URL u give "Lake-Dawn u".
                    spBlog.setText(TextUtils.concat(detail.getTitle(), "-", detail.getIntroduce()
                            , " ", NetWorkUtil.getShareDrawUrl(detail.getId(), detail.getUserid())).toString());
                    spBlog.setImageUrl(detail.getThumb());
                    spBlog.setSite("画谱星");
                    spBlog.setSiteUrl("www.huapuxing.example");
                    Platform platformBlog = ShareSDK.getPlatform(SinaWeibo.NAME);
                    platformBlog.share(spBlog);
                    shareNotification(context, "6", detail.getId(), detail.getUserid(),
                            NetWorkUtil.getShareDrawUrl(detail.getId(), detail.getUserid()), "微博");
                    break;
                //截图微信
                case R.id.share_weixin_snapshot:
                    Log.e("devlog", "sharesnaphot");
                    initPermissionChecker(context);
                    Platform.ShareParams spWxSnapshot = new Wechat.ShareParams();
                    // SHARE_IMAGE sends the snapshot at snapUrl as a picture with no target link.
                    // The notification below still reports the drawing's share URL.
                    spWxSnapshot.setShareType(Platform.SHARE_IMAGE);
                    spWxSnapshot.setTitle(detail.getTitle());
                    spWxSnapshot.setImageUrl(snapUrl);
                    spWxSnapshot.setSite("画谱星");
                    spWxSnapshot.setSiteUrl("www.huapuxing.example");
                    Log.i("tag", "onClick: " + snapUrl);
                    Platform platformWxSnapshot = ShareSDK.getPlatform(Wechat.NAME);
                    platformWxSnapshot.share(spWxSnapshot);
                    shareNotification(context, "6", detail.getId(), detail.getUserid(),
                            NetWorkUtil.getShareDrawUrl(detail.getId(), detail.getUserid()), "微信");
                    break;
                //截图朋友圈
                case R.id.share_friends_snapshot:
                    initPermissionChecker(context);
                    Platform.ShareParams spFSnapshot = new WechatMoments.ShareParams();
                    // Same as the Wechat snapshot, but sent to WechatMoments and labelled with the
                    // Moments type in the notification.
                    spFSnapshot.setShareType(Platform.SHARE_IMAGE);
                    spFSnapshot.setTitle(detail.getTitle());
                    spFSnapshot.setImageUrl(snapUrl);
                    spFSnapshot.setSite("画谱星");
                    spFSnapshot.setSiteUrl("www.huapuxing.example");
                    Platform platformFSnapshot = ShareSDK.getPlatform(WechatMoments.NAME);
                    platformFSnapshot.share(spFSnapshot);
                    shareNotification(context, "6", detail.getId(), detail.getUserid(),
                            NetWorkUtil.getShareDrawUrl(detail.getId(), detail.getUserid()), "微信朋友圈");
                    break;
                //请帖
                case R.id.share_request:
                    // The invitation requires a logged-in user. Without one, the login screen
                    // opens and the method returns before building the invitation intent.
                    if(GlobalInfoManager.getUserInfo(context)==null) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                        return;
                    }
                    // The drawing id and the fication value are passed through unchanged.
                    Intent request = new Intent(context, InvitationActivity.class);
                    request.putExtra("id", detail.getId());
                    request.putExtra("fication", detail.getFication());
                    context.startActivity(request);
                    break;
                //修改画谱
                case R.id.share_update:
                    // The editor gets the modify URL and isEdit set to true. finish() then closes
                    // the current activity, so pressing back in the editor does not return to it.
                    Intent intent = new Intent(context, SendDrawActivity.class);
                    intent.putExtra("url", NetWorkUtil.getDrawModifyUrl(detail.getId()));
                    intent.putExtra("isEdit", true);
                    context.startActivity(intent);
                    context.finish();
                    break;
                //举报
                case R.id.share_report:
                    // The report carries category "6", the drawing id as newsid and the owner as
                    // tuserid.
                    Intent report = new Intent(context, ReportActivity.class);
                    //catid 6:画谱
                    report.putExtra("catid", "6");
                    //newsid 画谱id
                    report.putExtra("newsid", detail.getId());
                    //tuserid 被举用户
                    report.putExtra("tuserid", detail.getUserid());
                    context.startActivity(report);
                    break;
                //复制链接
                case R.id.share_link:
                    // Copies the drawing's share URL, built from its id and owner id, as plain
                    // text, replacing the current primary clip.
                    ClipboardManager clipboard = (ClipboardManager)
                            context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text", NetWorkUtil.getShareDrawUrl
                            (detail.getId(), detail.getUserid()));
                    clipboard.setPrimaryClip(clip);// 当前文本复制到剪切板
                    Toast.makeText(context, "已复制画谱链接", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Creates a fresh PermissionChecker on each call. If either storage permission is missing, it
     * requests both with request code 0. The answer goes to the activity's
     * onRequestPermissionsResult, and nothing here waits for it or checks it. Only the Wechat and
     * WechatMoments branches in both listeners call this.
     */
    private static void initPermissionChecker(Activity context) {
        PermissionChecker mPermissionChecker;
        mPermissionChecker = new PermissionChecker(context);
        // 缺少存储权限时请求授权
        if (mPermissionChecker.isLackPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission
                .WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest
                    .permission.WRITE_EXTERNAL_STORAGE}, 0);
        }

    }

}
