/*
 * Builds a pop-up sheet of share and manage actions for one artwork (an OpusDetail) and carries
 * out whichever action the user taps. shareWorkDetail inflates the layout and gives most icons a
 * WorkDetailOnClickListener. It hides the request and snapshot icons, and shows either delete or
 * report depending on whether the logged-in user owns the work. Each tap dismisses the sheet,
 * requests storage permissions if they are missing, then dispatches by view id to a ShareSDK
 * platform share, the clipboard, the report screen or the static delete callback. Each platform
 * link share is followed by a POST that records the share, and showDeleteOpusDialog confirms a
 * deletion before posting it and finishing the activity.
 */
package com.vallenia.project.testbookdetails;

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
import com.vallenia.project.bean.OpusDetail;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.common.ReportActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.NetWorkUtil;
import com.vallenia.project.util.PermissionChecker;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.MaterialDialog;
import com.hmy.popwindow.PopItemAction;
import com.hmy.popwindow.PopWindow;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareWorkPopDialog {

    /**
     * Static, so every sheet shares one callback: only the most recently registered listener is
     * called, and it stays referenced until it is replaced.
     */
    public static OnWorkDeleteClickListener workDeleteClickListener;

    /**
     * opus must be non-null, since its user id is read while the sheet is built; snapUrl is only
     * handed on to the listeners as the image for the snapshot cases.
     */
    public static void shareWorkDetail(Activity context, OpusDetail opus, String snapUrl) {
        View view = View.inflate(context, R.layout.layout_userdetail2_share_dialog, null);
        PopWindow.Builder builder = new PopWindow.Builder(context);
        // The same builder is shown at the end and handed to every listener, so any tap can
        // dismiss this exact window.
        builder.setStyle(PopWindow.PopWindowStyle.PopUp).addItemAction(new PopItemAction("选项")).setView(view);

        ImageView shareWeixin = (ImageView) view.findViewById(R.id.share_weixin);
        // Each icon gets its own listener instance, but all carry the same opus, builder, activity
        // and snapUrl; onClick tells them apart only by the clicked view's id.
        shareWeixin.setOnClickListener(new WorkDetailOnClickListener(opus, builder, context, snapUrl));

        ImageView shareFriend = (ImageView) view.findViewById(R.id.share_friends);
        shareFriend.setOnClickListener(new WorkDetailOnClickListener(opus, builder, context, snapUrl));

        ImageView shareQQ = (ImageView) view.findViewById(R.id.share_qq);
        shareQQ.setOnClickListener(new WorkDetailOnClickListener(opus, builder, context, snapUrl));

        ImageView shareSpace = (ImageView) view.findViewById(R.id.share_space);
        shareSpace.setOnClickListener(new WorkDetailOnClickListener(opus, builder, context, snapUrl));

        ImageView shareBlog = (ImageView) view.findViewById(R.id.share_blog);
        shareBlog.setOnClickListener(new WorkDetailOnClickListener(opus, builder, context, snapUrl));

        ImageView shareWeixinSnapshot = (ImageView) view.findViewById(R.id.share_weixin_snapshot);
        shareWeixinSnapshot.setOnClickListener(new WorkDetailOnClickListener(opus, builder, context, snapUrl));

        ImageView shareFriendSnapshot = (ImageView) view.findViewById(R.id.share_friends_snapshot);
        shareFriendSnapshot.setOnClickListener(new WorkDetailOnClickListener(opus, builder, context, snapUrl));

        ImageView shareRequest = (ImageView) view.findViewById(R.id.share_request);
        // The request icon is hidden and given no listener, and the switch in onClick has no case
        // for its id.
        shareRequest.setVisibility(View.GONE);

        ImageView shareUpdate = (ImageView) view.findViewById(R.id.share_update);
        shareUpdate.setOnClickListener(new WorkDetailOnClickListener(opus, builder, context, snapUrl));

        ImageView shareReport = (ImageView) view.findViewById(R.id.share_report);
        shareReport.setOnClickListener(new WorkDetailOnClickListener(opus, builder, context, snapUrl));

        ImageView shareLink = (ImageView) view.findViewById(R.id.share_link);
        shareLink.setOnClickListener(new WorkDetailOnClickListener(opus, builder, context, snapUrl));

        TextView shareCancel = (TextView) view.findViewById(R.id.share_cancel);
        // Cancel's id matches no case in the switch, so tapping it only dismisses the sheet and
        // runs the storage permission check.
        shareCancel.setOnClickListener(new WorkDetailOnClickListener(opus, builder, context, snapUrl));

        //隐藏快照分享
        shareWeixinSnapshot.setVisibility(View.GONE);
        shareFriendSnapshot.setVisibility(View.GONE);

        //作者本人显示删除，其他人显示举报
        if (GlobalInfoManager.getUserInfo(context) == null ||
                !TextUtils.equals(opus.getUserid(), GlobalInfoManager.getUserInfo(context).getUserid())) {
            // Taken when no user is logged in or the ids differ; short-circuit evaluation keeps
            // the second getUserInfo call from running on null, and TextUtils.equals counts two
            // null ids as equal, so that pair takes the else branch.
            shareUpdate.setVisibility(View.GONE);
            shareReport.setVisibility(View.VISIBLE);
        } else {
            // The share_update icon is reused as the delete button by swapping its image, and its
            // taps reach the share_update case.
            shareUpdate.setImageResource(R.mipmap.ic_share_delete);
            shareUpdate.setVisibility(View.VISIBLE);
            shareReport.setVisibility(View.GONE);
        }

        // Called last so every visibility change is already applied when the sheet appears.
        builder.show();
    }

    /**
     * Replaces any earlier listener; passing null clears it, and the share_update case checks for
     * null before calling.
     */
    public static void setOnWorkDeleteClickListener(OnWorkDeleteClickListener listener) {
        ShareWorkPopDialog.workDeleteClickListener = listener;
    }

    public interface OnWorkDeleteClickListener {
        void deleteWork();
    }

    /**
     * A static nested class, so it holds no outer instance, only its four fields, including the
     * activity, for as long as the view keeps the listener.
     */
    private static class WorkDetailOnClickListener implements View.OnClickListener {
        private OpusDetail opus;
        private PopWindow.Builder popWindow;
        private Activity context;
        private String snapUrl;

        WorkDetailOnClickListener(OpusDetail opus, PopWindow.Builder popWindow, Activity context, String snapUrl) {
            this.opus = opus;
            this.snapUrl = snapUrl;
            this.popWindow = popWindow;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            // Dismissing first means the sheet is already gone when another app, activity or toast
            // takes over.
            popWindow.dismiss();
            // Runs on every tap, including cancel, copy and report;
            // ActivityCompat.requestPermissions is asynchronous, so the action below goes ahead
            // without waiting for the user's answer.
            initPermissionChecker(context);
            switch (v.getId()) {
                case R.id.share_weixin:
                    Wechat.ShareParams wechatParams = new Wechat.ShareParams();
                    // Link shares use SHARE_WEBPAGE with a page URL. The snapshot cases use
                    // SHARE_IMAGE, with snapUrl as the image and no URL.
                    wechatParams.setShareType(Platform.SHARE_WEBPAGE);
                    wechatParams.setTitle(opus.getContent());
                    wechatParams.setImageUrl(opus.getThumb());
                    // The same NetWorkUtil helper builds the URL for the share, the notification,
                    // and the clipboard copy, so every channel carries the same address for a
                    // given opus id.
                    wechatParams.setUrl(NetWorkUtil.getShareOpusUrl(opus.getId()));
                    wechatParams.setSite("画境");
                    wechatParams.setSiteUrl("www.paintshare.example");
                    ShareSDK.getPlatform(Wechat.NAME).share(wechatParams);
                    // The notification is posted as soon as share() returns, not when the user
                    // completes the share; the last argument labels the channel, and the same "61"
                    // catid is also passed to ReportActivity below.
                    shareNotification(context, "61", opus.getId(), opus.getUserid(),
                            NetWorkUtil.getShareOpusUrl(opus.getId()), "微信");
                    break;
                case R.id.share_friends:
                    WechatMoments.ShareParams wechatMomentsParams = new WechatMoments.ShareParams();
                    wechatMomentsParams.setShareType(Platform.SHARE_WEBPAGE);
                    wechatMomentsParams.setTitle(opus.getContent());
                    wechatMomentsParams.setImageUrl(opus.getThumb());
                    wechatMomentsParams.setUrl(NetWorkUtil.getShareOpusUrl(opus.getId()));
                    wechatMomentsParams.setSite("画境");
                    wechatMomentsParams.setSiteUrl("www.paintshare.example");
                    ShareSDK.getPlatform(WechatMoments.NAME).share(wechatMomentsParams);
                    shareNotification(context, "61", opus.getId(), opus.getUserid(),
                            NetWorkUtil.getShareOpusUrl(opus.getId()), "微信朋友圈");
                    break;
                case R.id.share_qq:
                    QQ.ShareParams qqParams = new QQ.ShareParams();
                    // QQ and QZone carry the link through setTitleUrl rather than setUrl, and set
                    // no share type, unlike the two WeChat cases.
                    qqParams.setTitle(opus.getContent());
                    qqParams.setTitleUrl(NetWorkUtil.getShareOpusUrl(opus.getId()));
                    qqParams.setImageUrl(opus.getThumb());
                    qqParams.setSite("画境");
                    qqParams.setSiteUrl("www.paintshare.example");
                    ShareSDK.getPlatform(QQ.NAME).share(qqParams);
                    shareNotification(context, "61", opus.getId(), opus.getUserid(),
                            NetWorkUtil.getShareOpusUrl(opus.getId()), "QQ");
                    break;
                case R.id.share_space:
                    QZone.ShareParams qZoneParams = new QZone.ShareParams();
                    qZoneParams.setTitle(opus.getContent());
                    qZoneParams.setTitleUrl(NetWorkUtil.getShareOpusUrl(opus.getId()));
                    qZoneParams.setImageUrl(opus.getThumb());
                    qZoneParams.setSite("画境");
                    qZoneParams.setSiteUrl("www.paintshare.example");
                    ShareSDK.getPlatform(QZone.NAME).share(qZoneParams);
                    shareNotification(context, "61", opus.getId(), opus.getUserid(),
                            NetWorkUtil.getShareOpusUrl(opus.getId()), "QQ空间");
                    break;
                case R.id.share_blog:
                    SinaWeibo.ShareParams sinaParams = new SinaWeibo.ShareParams();
                    // Weibo gets one text field with the link appended after a space, e.g. content
                    // "Sunset" becomes "Sunset " followed by the opus URL.
                    sinaParams.setText(TextUtils.concat(opus.getContent(), " ",
                            NetWorkUtil.getShareOpusUrl(opus.getId())).toString());
                    sinaParams.setImageUrl(opus.getThumb());
                    sinaParams.setSite("画境");
                    sinaParams.setSiteUrl("www.paintshare.example");
                    ShareSDK.getPlatform(SinaWeibo.NAME).share(sinaParams);
                    shareNotification(context, "61", opus.getId(), opus.getUserid(),
                            NetWorkUtil.getShareOpusUrl(opus.getId()), "微博");
                    break;
                case R.id.share_update:
                    // This case only forwards to the registered callback; the confirmation dialog
                    // and delete request live in showDeleteOpusDialog, which this class never
                    // calls itself.
                    if (workDeleteClickListener != null)
                        workDeleteClickListener.deleteWork();
                    break;
                case R.id.share_report:
                    // The extras use the same catid, newsid and tuserid values that
                    // shareNotification posts for a share.
                    Intent intent = new Intent(context, ReportActivity.class);
                    intent.putExtra("catid", "61");
                    intent.putExtra("newsid", opus.getId());
                    intent.putExtra("tuserid", opus.getUserid());
                    context.startActivity(intent);
                    break;
                case R.id.share_link:
                    ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text", NetWorkUtil.getShareOpusUrl(opus.getId()));
                    // Replaces whatever is on the system clipboard with the plain work URL.
                    clipboardManager.setPrimaryClip(clip);
                    Toast.makeText(context, "已复制作品链接", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.share_weixin_snapshot:
                    Log.e("ShareDebug", "sharesnaphot");
                    initPermissionChecker(context);
                    Wechat.ShareParams wechatSnapshot = new Wechat.ShareParams();
                    // Unlike the link cases, the snapshot cases post no share notification.
                    wechatSnapshot.setShareType(Platform.SHARE_IMAGE);
                    wechatSnapshot.setTitle("画境");
                    wechatSnapshot.setImageUrl(snapUrl);
                    wechatSnapshot.setSite("画境");
                    wechatSnapshot.setSiteUrl("www.paintshare.example");
                    ShareSDK.getPlatform(Wechat.NAME).share(wechatSnapshot);
                    break;
                case R.id.share_friends_snapshot:
                    initPermissionChecker(context);
                    WechatMoments.ShareParams wechatfriendSnapshot = new WechatMoments.ShareParams();
                    wechatfriendSnapshot.setShareType(Platform.SHARE_IMAGE);
                    wechatfriendSnapshot.setTitle("画境");
                    wechatfriendSnapshot.setImageUrl(snapUrl);
                    wechatfriendSnapshot.setSite("画境");
                    wechatfriendSnapshot.setSiteUrl("www.paintshare.example");
                    ShareSDK.getPlatform(WechatMoments.NAME).share(wechatfriendSnapshot);
                    break;
            }
        }
    }

    /**
     * Builds a fresh checker on each call; if either storage permission is missing it requests
     * both together with request code 0, and Android delivers the answer to the activity's own
     * permission callback.
     */
    private static void initPermissionChecker(Activity context) {
        PermissionChecker mPermissionChecker = new PermissionChecker(context);
        if (mPermissionChecker.isLackPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")) {
            ActivityCompat.requestPermissions(context, new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
        }
    }

    /**
     * Returns without a request when there is no context, no logged-in user or an empty user id,
     * so shares by anonymous users are not recorded; userid is the sharer and tuserid is the
     * work's owner.
     */
    private static void shareNotification(final Context context, String catid, String newsid, String tuserid, String url, String type) {
        if (context == null || GlobalInfoManager.getUserInfo(context) == null ||
                TextUtils.isEmpty(GlobalInfoManager.getUserInfo(context).getUserid()))
            return;

        RequestParams params = new RequestParams();
        params.put("userid", GlobalInfoManager.getUserInfo(context).getUserid());
        params.put("catid", catid);
        params.put("newsid", newsid);
        params.put("tuserid", tuserid);
        params.put("url", url);
        params.put("type", type);
        // The response body is ignored; the empty override only satisfies ResponseHandler's
        // abstract parse hook.
        AsyncHttpClientUtil.post(context, "https://api.paintshare.example/AndroidApi/other.php?m=share", params, new ResponseHandler(context, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
            }
        });
    }

    /**
     * The dialog is final so both button listeners can dismiss it; cancel only dismisses, while
     * confirm dismisses and then sends the delete request for id.
     */
    public static void showDeleteOpusDialog(final Activity activity, final String id) {
        final MaterialDialog dialog = new MaterialDialog(activity);
        dialog.setTitle("删除作品");
        dialog.setMessage("确定删除作品吗?");
        dialog.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request starts, so it is not left open over the
                // handler's progress message.
                dialog.dismiss();
                deleteOpus(activity, id);
            }
        });
        dialog.show();
    }

    private static void deleteOpus(final Activity activity, String id) {
        RequestParams params = new RequestParams();
        params.put("id", id);

        // Only the opus id is sent; on success the handler shows a toast and finishes the
        // activity, closing the detail screen of the removed work.
        AsyncHttpClientUtil.post(activity, "https://api.paintshare.example/AndroidApi/painting.php?m=painting_copys_del", params, new ResponseHandler(activity, true, "正在删除作品...") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                Toast.makeText(activity, "作品已删除", Toast.LENGTH_SHORT).show();
                activity.finish();
            }
        });
    }
}
