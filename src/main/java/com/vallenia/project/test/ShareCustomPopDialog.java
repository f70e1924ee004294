/*
 * Shows a pop-up sheet of share and action buttons for one artwork and sends each tap to a
 * platform share, a report screen, a clipboard copy or a delete confirmation. shareWorkDetail
 * inflates the layout and attaches a WorkDetailOnClickListener to each active button; every
 * listener holds the same opus, builder and activity. It then hides buttons according to who owns
 * the work and shows the sheet. On a tap the listener dismisses the sheet, asks for storage
 * permissions if they are missing, and branches on the view id; each of the five platform branches
 * calls share() and then shareNotification, which posts a share record only for a logged-in user.
 * Deletion passes through showDeleteOpusDialog before deleteOpus sends the request and finishes
 * the activity on success.
 */
package com.vallenia.project.test;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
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

/**
 * Holds only static helpers and keeps no fields, so the state of each sheet lives in its
 * listeners.
 */
public class ShareCustomPopDialog {

    /**
     * 分享作品
     */
    public static void shareWorkDetail(final Activity activity, final OpusDetail opus) {
        //创建分享视图
        View view = View.inflate(activity, R.layout.layout_userdetail2_share_dialog, null);
        //PopWindow基本属性
        PopWindow.Builder popBuilder = new PopWindow.Builder(activity);
        popBuilder.setStyle(PopWindow.PopWindowStyle.PopUp)  //popWindow风格
                .addItemAction(new PopItemAction("选项")) //popWindow标题
                .setView(view);

        // Each button gets its own listener instance, but all of them share one builder, so any
        // tap can dismiss the sheet it came from.
        ImageView btnShareWeixin = (ImageView) view.findViewById(R.id.share_weixin);
        btnShareWeixin.setOnClickListener(new WorkDetailOnClickListener(opus, popBuilder, activity));
        ImageView btnShareFriends = (ImageView) view.findViewById(R.id.share_friends);
        btnShareFriends.setOnClickListener(new WorkDetailOnClickListener(opus, popBuilder, activity));
        ImageView btnShareQQ = (ImageView) view.findViewById(R.id.share_qq);
        btnShareQQ.setOnClickListener(new WorkDetailOnClickListener(opus, popBuilder, activity));
        ImageView btnShareSpace = (ImageView) view.findViewById(R.id.share_space);
        btnShareSpace.setOnClickListener(new WorkDetailOnClickListener(opus, popBuilder, activity));
        ImageView btnShareBlog = (ImageView) view.findViewById(R.id.share_blog);
        btnShareBlog.setOnClickListener(new WorkDetailOnClickListener(opus, popBuilder, activity));
        ImageView btnShareWeixinSnap = (ImageView) view.findViewById(R.id.share_weixin_snapshot);
        btnShareWeixinSnap.setOnClickListener(new WorkDetailOnClickListener(opus, popBuilder, activity));
        ImageView btnShareFriendsSnap = (ImageView) view.findViewById(R.id.share_friends_snapshot);
        btnShareFriendsSnap.setOnClickListener(new WorkDetailOnClickListener(opus, popBuilder, activity));
        // The request button is hidden and gets no listener, and onClick has no case for its id.
        ImageView btnShareRequest = (ImageView) view.findViewById(R.id.share_request);
        btnShareRequest.setVisibility(View.GONE);
        ImageView btnShareUpdate = (ImageView) view.findViewById(R.id.share_update);
        btnShareUpdate.setOnClickListener(new WorkDetailOnClickListener(opus, popBuilder, activity));
        ImageView btnShareReport = (ImageView) view.findViewById(R.id.share_report);
        btnShareReport.setOnClickListener(new WorkDetailOnClickListener(opus, popBuilder, activity));
        ImageView btnShareLink = (ImageView) view.findViewById(R.id.share_link);
        btnShareLink.setOnClickListener(new WorkDetailOnClickListener(opus, popBuilder, activity));
        TextView btnShareCancel = (TextView) view.findViewById(R.id.share_cancel);
        btnShareCancel.setOnClickListener(new WorkDetailOnClickListener(opus, popBuilder, activity));

        // 隐藏快照分享
        btnShareWeixinSnap.setVisibility(View.GONE);
        btnShareFriendsSnap.setVisibility(View.GONE);
        // 自己的作品隐藏删除和举报；别人的作品显示举报
        if (GlobalInfoManager.getUserInfo(activity) != null
                && TextUtils.equals(opus.getUserid(), GlobalInfoManager.getUserInfo(activity).getUserid())) {
            // Reached only when a user is logged in and the work's author id equals theirs;
            // getUserInfo is called twice in the condition, so the null check must stay first or
            // the second call could throw a NullPointerException.
            btnShareUpdate.setImageResource(R.mipmap.ic_share_delete);
            btnShareUpdate.setVisibility(View.GONE);
            btnShareReport.setVisibility(View.GONE);
        } else {
            // Works by other users, and every case with no logged-in user (null user info fails
            // the check above), land here and show the report button.
            btnShareUpdate.setVisibility(View.GONE);
            btnShareReport.setVisibility(View.VISIBLE);
        }
        // Shown only after all listeners and visibility changes are applied, so the sheet appears
        // in its final state.
        popBuilder.show();
    }

    /**
     * Builds a new checker on each call and asks for read and write external storage together with
     * request code 0 when the checker reports them lacking; the answer arrives later through the
     * activity's permission callback, and nothing here waits for it.
     */
    private static void initPermissionChecker(Activity activity) {
        PermissionChecker mPermissionChecker = new PermissionChecker(activity);
        // 缺少权限时请求存储权限
        if (mPermissionChecker.isLackPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }

    /**
     * 上报分享记录
     *
     * @param catid   分享模块
     * @param newsid  作品id
     * @param tuserid 作者ID
     * @param url     分享url
     * @param type    分享类型
     */
    private static void shareNotification(Context context, String catid, String newsid, String tuserid, String url, String type) {
        // Returns silently when there is no context, no logged-in user or an empty user id, so
        // guests never send share records.
        if (context == null || GlobalInfoManager.getUserInfo(context) == null || TextUtils.isEmpty(GlobalInfoManager.getUserInfo(context).getUserid())) {
            return;
        }
        // userid comes from the logged-in user and the other fields come from the caller; a WeChat
        // tap, for example, sends catid "61", newsid as the work id, tuserid as the author id, the
        // share link as url and type "微信".
        RequestParams params = new RequestParams();
        params.put("userid", GlobalInfoManager.getUserInfo(context).getUserid());
        params.put("catid", catid);
        params.put("newsid", newsid);
        params.put("tuserid", tuserid);
        params.put("url", url);
        params.put("type", type);
        // The success callback is empty, so the response is ignored and the caller goes on without
        // waiting.
        AsyncHttpClientUtil.post(context, "https://api.painthub.example/AndroidApi/other.php?m=share", params, new ResponseHandler(context, false, "") {

            @Override
            protected void OnSuccessContentParse(JSONObject json) throws JSONException {

            }
        });
    }

    /**
     * 是否删除作品
     *
     * @param id       作品ID
     */
    private static void showDeleteOpusDialog(final Activity activity, final String id) {
        // Declared final so both button listeners can dismiss this same dialog.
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
                // Dismisses the confirmation before starting the request; only this button leads
                // to deletion.
                dialog.dismiss();
                deleteOpus(activity, id);
            }
        });
        dialog.show();
    }

    /**
     * 请求删除作品
     *
     * @param id       作品ID
     */
    private static void deleteOpus(final Activity activity, String id) {
        // Only the work id is sent; no user id is added to this request.
        RequestParams params = new RequestParams();
        params.put("id", id);
        AsyncHttpClientUtil.post(activity, "https://api.painthub.example/AndroidApi/painting.php?m=painting_copys_del", params, new ResponseHandler(activity, true, "正在删除作品...") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                // On success, a toast is shown first and then the activity that opened the sheet
                // is finished.
                Toast.makeText(activity, "作品已删除", Toast.LENGTH_SHORT).show();
                activity.finish();
            }
        });
    }

    /**
     * Captures the work, the sheet builder and the host activity once in the constructor; onClick
     * reads them on every tap.
     */
    private static class WorkDetailOnClickListener implements View.OnClickListener {
        private OpusDetail opus;
        private PopWindow.Builder popWindow;
        private Activity context;

        WorkDetailOnClickListener(OpusDetail opus, PopWindow.Builder popWindow, Activity activity) {
            this.opus = opus;
            this.popWindow = popWindow;
            this.context = activity;
        }

        @Override
        public void onClick(View v) {
            // Runs before the switch, so every button, cancel included, closes the sheet.
            popWindow.dismiss();
            // Runs for every id, including cancel, report and copy link; because the request is
            // asynchronous, the share below continues in the same call.
            initPermissionChecker(context);
            switch (v.getId()) {
                case R.id.share_blog:
                    SinaWeibo.ShareParams sinaWeiboParams = new SinaWeibo.ShareParams();
                    // Weibo puts the link inside the text: the content, one space, then the link,
                    // so content "Sunset" with link L gives "Sunset L".
                    sinaWeiboParams.setText(TextUtils.concat(opus.getContent(), " ", NetWorkUtil.getShareCustomUrl(opus.getId())).toString());
                    sinaWeiboParams.setImageUrl(opus.getThumb());
                    sinaWeiboParams.setSite("画友汇");
                    sinaWeiboParams.setSiteUrl("www.painthub.example");
                    Platform sinaWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                    sinaWeibo.share(sinaWeiboParams);
                    // No listener is set on the platform, so the record is posted right after
                    // share() returns, whatever the outcome; catid "61" matches the report extras
                    // below.
                    shareNotification(context, "61", opus.getId(), opus.getUserid(), NetWorkUtil.getShareCustomUrl(opus.getId()), "微博");
                    break;
                case R.id.share_weixin:
                    Wechat.ShareParams wechatParams = new Wechat.ShareParams();
                    // Both WeChat targets share as a web page with title, thumbnail and link set
                    // separately.
                    wechatParams.setShareType(Platform.SHARE_WEBPAGE);
                    wechatParams.setTitle(opus.getContent());
                    wechatParams.setImageUrl(opus.getThumb());
                    wechatParams.setUrl(NetWorkUtil.getShareCustomUrl(opus.getId()));
                    wechatParams.setSite("画友汇");
                    wechatParams.setSiteUrl("www.painthub.example");
                    Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                    wechat.share(wechatParams);
                    shareNotification(context, "61", opus.getId(), opus.getUserid(), NetWorkUtil.getShareCustomUrl(opus.getId()), "微信");
                    break;
                case R.id.share_friends:
                    WechatMoments.ShareParams friendParams = new WechatMoments.ShareParams();
                    friendParams.setShareType(Platform.SHARE_WEBPAGE);
                    friendParams.setTitle(opus.getContent());
                    friendParams.setImageUrl(opus.getThumb());
                    friendParams.setUrl(NetWorkUtil.getShareCustomUrl(opus.getId()));
                    friendParams.setSite("画友汇");
                    friendParams.setSiteUrl("www.painthub.example");
                    Platform friend = ShareSDK.getPlatform(WechatMoments.NAME);
                    friend.share(friendParams);
                    shareNotification(context, "61", opus.getId(), opus.getUserid(), NetWorkUtil.getShareCustomUrl(opus.getId()), "微信朋友圈");
                    break;
                case R.id.share_qq:
                    QQ.ShareParams qqParams = new QQ.ShareParams();
                    qqParams.setTitle(opus.getContent());
                    // QQ and QZone take the link through setTitleUrl rather than setUrl.
                    qqParams.setTitleUrl(NetWorkUtil.getShareCustomUrl(opus.getId()));
                    qqParams.setImageUrl(opus.getThumb());
                    qqParams.setSite("画友汇");
                    qqParams.setSiteUrl("www.painthub.example");
                    Platform qq = ShareSDK.getPlatform(QQ.NAME);
                    qq.share(qqParams);
                    shareNotification(context, "61", opus.getId(), opus.getUserid(), NetWorkUtil.getShareCustomUrl(opus.getId()), "QQ");
                    break;
                case R.id.share_space:
                    QZone.ShareParams qzoneParams = new QZone.ShareParams();
                    qzoneParams.setTitle(opus.getContent());
                    qzoneParams.setTitleUrl(NetWorkUtil.getShareCustomUrl(opus.getId()));
                    qzoneParams.setImageUrl(opus.getThumb());
                    qzoneParams.setSite("画友汇");
                    qzoneParams.setSiteUrl("www.painthub.example");
                    Platform qzone = ShareSDK.getPlatform(QZone.NAME);
                    qzone.share(qzoneParams);
                    shareNotification(context, "61", opus.getId(), opus.getUserid(), NetWorkUtil.getShareCustomUrl(opus.getId()), "QQ空间");
                    break;
                case R.id.share_update:
                    // Goes through the confirmation dialog, so no delete request is sent without a
                    // second tap.
                    showDeleteOpusDialog(context, opus.getId());
                    break;
                case R.id.share_report:
                    // Passes the same catid, work id and author id that shareNotification sends,
                    // so the report screen can identify the work.
                    Intent intent = new Intent(context, ReportActivity.class);
                    intent.putExtra("catid", "61");
                    intent.putExtra("newsid", opus.getId());
                    intent.putExtra("tuserid", opus.getUserid());
                    context.startActivity(intent);
                    break;
                case R.id.share_link:
                    // Copies the same link the platform shares use and shows a toast as feedback.
                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText("text", NetWorkUtil.getShareCustomUrl(opus.getId())));
                    Toast.makeText(context, "已复制作品链接", Toast.LENGTH_SHORT).show();
                    break;
                // Needs no action because the sheet was already dismissed above.
                case R.id.share_cancel:
                    break;
            }
        }
    }
}
