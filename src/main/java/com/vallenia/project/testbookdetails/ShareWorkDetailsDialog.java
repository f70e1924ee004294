/*
 * Builds a bottom popup menu of share and management actions for one work and dispatches each
 * tapped icon to a platform share, a report screen, a clipboard copy or a delete flow.
 * shareWorkDetail inflates the layout, chooses which icons are visible by comparing the work's
 * author with the logged-in user, and gives every icon its own WorkDetailOnClickListener holding
 * the same popup builder and work data. Each click dismisses the popup, runs a storage permission
 * check, then acts by view id. Successful platform shares are also reported to the server through
 * shareNotification, and deletion goes through a confirmation dialog before deleteOpus posts the
 * request and closes the host Activity.
 */
package com.vallenia.project.testbookdetails;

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
 * 作品详情分享弹出框
 */

public class ShareWorkDetailsDialog {

    /**
     * Shows the share popup for the work with the given id; author is the work owner's user id and
     * later travels as the listener's userid, while title and thumb feed the share cards.
     */
    public static void shareWorkDetail(Activity context, String id, String author, String title, String thumb) {
        View contentView = View.inflate(context, R.layout.layout_userdetail2_share_dialog, null);
        PopWindow.Builder popWindow = new PopWindow.Builder(context);
        // The popup is built in PopUp style with one extra item action before the inflated view is
        // attached; show is deferred to the end so visibility changes below apply first.
        popWindow.setStyle(PopWindow.PopWindowStyle.PopUp).addItemAction(new PopItemAction("选项")).setView(contentView);
        ImageView wxshare = (ImageView) contentView.findViewById(R.id.share_weixin);
        wxshare.setOnClickListener(new WorkDetailOnClickListener(popWindow, context, id, author, title, thumb));
        ImageView friendsshare = (ImageView) contentView.findViewById(R.id.share_friends);
        friendsshare.setOnClickListener(new WorkDetailOnClickListener(popWindow, context, id, author, title, thumb));
        ImageView qqshare = (ImageView) contentView.findViewById(R.id.share_qq);
        qqshare.setOnClickListener(new WorkDetailOnClickListener(popWindow, context, id, author, title, thumb));
        ImageView qzone = (ImageView) contentView.findViewById(R.id.share_space);
        qzone.setOnClickListener(new WorkDetailOnClickListener(popWindow, context, id, author, title, thumb));
        ImageView weibo = (ImageView) contentView.findViewById(R.id.share_blog);
        weibo.setOnClickListener(new WorkDetailOnClickListener(popWindow, context, id, author, title, thumb));
        ImageView wxsnapshot = (ImageView) contentView.findViewById(R.id.share_weixin_snapshot);
        wxsnapshot.setOnClickListener(new WorkDetailOnClickListener(popWindow, context, id, author, title, thumb));
        ImageView friendssnapshot = (ImageView) contentView.findViewById(R.id.share_friends_snapshot);
        friendssnapshot.setOnClickListener(new WorkDetailOnClickListener(popWindow, context, id, author, title, thumb));
        // The request icon gets no listener at all and stays hidden for every viewer.
        ImageView request = (ImageView) contentView.findViewById(R.id.share_request);
        request.setVisibility(View.GONE);
        ImageView delete = (ImageView) contentView.findViewById(R.id.share_update);
        delete.setOnClickListener(new WorkDetailOnClickListener(popWindow, context, id, author, title, thumb));
        ImageView report = (ImageView) contentView.findViewById(R.id.share_report);
        report.setOnClickListener(new WorkDetailOnClickListener(popWindow, context, id, author, title, thumb));
        ImageView copy = (ImageView) contentView.findViewById(R.id.share_link);
        copy.setOnClickListener(new WorkDetailOnClickListener(popWindow, context, id, author, title, thumb));
        TextView cancel = (TextView) contentView.findViewById(R.id.share_cancel);
        cancel.setOnClickListener(new WorkDetailOnClickListener(popWindow, context, id, author, title, thumb));

        // Both snapshot icons receive listeners above but are hidden here, so their ids never
        // reach onClick.
        wxsnapshot.setVisibility(View.GONE);
        friendssnapshot.setVisibility(View.GONE);

        // getUserInfo is checked for null before its user id is read; a logged-out viewer always
        // takes the else branch. For the owner both delete and report are hidden, even after the
        // delete icon is swapped; any other viewer sees only report.
        if (GlobalInfoManager.getUserInfo(context) != null && TextUtils.equals(author, GlobalInfoManager.getUserInfo(context).getUserid())) {
            delete.setImageResource(R.mipmap.ic_share_delete);
            delete.setVisibility(View.GONE);
            report.setVisibility(View.GONE);
        } else {
            delete.setVisibility(View.GONE);
            report.setVisibility(View.VISIBLE);
        }

        popWindow.show();
    }

    /**
     * One instance per icon, each holding its own copy of the same popup builder and work data, so
     * whichever icon is tapped closes the one popup.
     */
    private static class WorkDetailOnClickListener implements View.OnClickListener {

        private PopWindow.Builder popWindow;
        private Activity context;
        private String id;
        /**
         * Holds the work author's id passed from shareWorkDetail, not the current user's id; it is
         * sent as tuserid in reports and share notifications.
         */
        private String userid;
        private String title;
        private String thumb;

        WorkDetailOnClickListener(PopWindow.Builder popWindow, Activity context, String id, String userid, String title, String thumb) {
            this.popWindow = popWindow;
            this.context = context;
            this.id = id;
            this.userid = userid;
            this.title = title;
            this.thumb = thumb;
        }

        /**
         * The popup is dismissed before any branch runs, so even ids without a case, such as
         * share_cancel, still close it.
         */
        @Override
        public void onClick(View v) {
            //首先让分享的窗口消失
            popWindow.dismiss();

            //权限检测
            initPermissionChecker(context);
            // The permission request is asynchronous, so the chosen action below runs at once
            // whether or not the user has granted storage access yet.
            switch (v.getId()) {
                case R.id.share_weixin:
                    //微信分享
                    Wechat.ShareParams wechat = new Wechat.ShareParams();
                    // WeChat and Moments share as a web page card, so the link goes in setUrl and
                    // the thumbnail URL becomes the card image.
                    wechat.setShareType(Platform.SHARE_WEBPAGE);
                    wechat.setTitle(title);
                    wechat.setImageUrl(thumb);
                    wechat.setUrl(NetWorkUtil.getShareOpusUrl(id));
                    wechat.setSite("示例画坊");
                    wechat.setSiteUrl("www.artapp.example");
                    Platform weChat = ShareSDK.getPlatform(Wechat.NAME);
                    weChat.share(wechat);
                    shareNotification(context, "61", id, userid, NetWorkUtil.getShareOpusUrl(id), "微信");
                    break;

                case R.id.share_friends:
                    //微信朋友圈分享
                    WechatMoments.ShareParams wechatMoments = new WechatMoments.ShareParams();
                    wechatMoments.setShareType(Platform.SHARE_WEBPAGE);
                    wechatMoments.setTitle(title);
                    wechatMoments.setImageUrl(thumb);
                    wechatMoments.setUrl(NetWorkUtil.getShareOpusUrl(id));
                    wechatMoments.setSite("示例画坊");
                    wechatMoments.setSiteUrl("www.artapp.example");
                    Platform moments = ShareSDK.getPlatform(WechatMoments.NAME);
                    moments.share(wechatMoments);
                    shareNotification(context, "61", id, userid, NetWorkUtil.getShareOpusUrl(id), "微信朋友圈");
                    break;
                case R.id.share_qq:
                    //QQ分享
                    QQ.ShareParams qq = new QQ.ShareParams();
                    qq.setTitle(title);
                    // QQ and QZone take the link through setTitleUrl rather than setUrl, making
                    // the title clickable.
                    qq.setTitleUrl(NetWorkUtil.getShareOpusUrl(id));
                    qq.setImageUrl(thumb);
                    qq.setSite("示例画坊");
                    qq.setSiteUrl("www.artapp.example");
                    Platform qq1 = ShareSDK.getPlatform(QQ.NAME);
                    qq1.share(qq);
                    shareNotification(context, "61", id, userid, NetWorkUtil.getShareOpusUrl(id), "QQ");
                    break;
                case R.id.share_space:
                    //QQ空间分享
                    QZone.ShareParams qZone = new QZone.ShareParams();
                    qZone.setTitle(title);
                    qZone.setTitleUrl(NetWorkUtil.getShareOpusUrl(id));
                    qZone.setImageUrl(thumb);
                    qZone.setSite("示例画坊");
                    qZone.setSiteUrl("www.artapp.example");
                    Platform space = ShareSDK.getPlatform(QZone.NAME);
                    space.share(qZone);
                    shareNotification(context, "61", id, userid, NetWorkUtil.getShareOpusUrl(id), "QQ空间");
                    break;
                case R.id.share_blog:
                    //新浪微博分享
                    SinaWeibo.ShareParams blog = new SinaWeibo.ShareParams();
                    // Weibo gets no separate link field, so title and link are joined with one
                    // space into the post text; a title "Sunset" yields "Sunset " followed by the
                    // share link.
                    blog.setText(TextUtils.concat(title, " ", NetWorkUtil.getShareOpusUrl(id)).toString());
                    blog.setImageUrl(thumb);
                    blog.setSite("示例画坊");
                    blog.setSiteUrl("www.artapp.example");
                    Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                    weibo.share(blog);
                    // The notification is sent right after share is called and does not wait for
                    // the platform's own result.
                    shareNotification(context, "61", id, userid, NetWorkUtil.getShareOpusUrl(id), "微博");
                    break;
                // Despite the id name, this icon leads to the delete confirmation dialog.
                case R.id.share_update:
                    showDeleteOpusDialog(context, id);
                    break;
                case R.id.share_report:
                    Intent reportIntent = new Intent(context, ReportActivity.class);
                    // The same category value "61" used for share notifications is passed here,
                    // with the work id and author id, as extras ReportActivity reads.
                    reportIntent.putExtra("catid", "61");
                    reportIntent.putExtra("newsid", id);
                    reportIntent.putExtra("tuserid", userid);
                    context.startActivity(reportIntent);
                    break;
                case R.id.share_link:
                    //复制链接
                    ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // 将文本内容放到系统剪贴板里。
                    cm.setPrimaryClip(ClipData.newPlainText("text", NetWorkUtil.getShareOpusUrl(id)));
                    // The copied text is the same share URL used by the platform branches.
                    Toast.makeText(context, "已复制作品链接", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Requests both external storage permissions together with request code 0 only when the
     * checker reports either is missing; results go to the Activity's own permission callback.
     */
    private static void initPermissionChecker(Activity context) {
        //权限检测
        PermissionChecker mPermissionChecker = new PermissionChecker(context);
        // 缺少权限时请求读写存储权限
        if (mPermissionChecker.isLackPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }

    /**
     * Reports a completed share to the server; it silently does nothing when there is no context,
     * no logged-in user, or that user's id is empty, so shares by logged-out viewers are never
     * recorded.
     */
    private static void shareNotification(Context context, String catid, String newsid, String tuserid, String url, String type) {
        if (context == null || GlobalInfoManager.getUserInfo(context) == null || TextUtils.isEmpty(GlobalInfoManager.getUserInfo(context).getUserid())) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("userid", GlobalInfoManager.getUserInfo(context).getUserid());
        params.put("catid", catid);
        params.put("newsid", newsid);
        params.put("tuserid", tuserid);
        params.put("url", url);
        params.put("type", type);
        // The success handler is empty, so the server's reply is ignored and failures have no
        // effect on the share flow.
        AsyncHttpClientUtil.post(context, "https://api.artapp.example/AndroidApi/other.php?m=share", params, new ResponseHandler(context, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
            }
        });
    }


    /**
     * Asks for confirmation before deletion; the negative button only closes the dialog.
     */
    private static void showDeleteOpusDialog(final Activity context, final String id) {
        final MaterialDialog dialog = new MaterialDialog(context);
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
                // The dialog is closed before the request starts so it is not left over the
                // progress shown by the response handler.
                dialog.dismiss();
                deleteOpus(context, id);
            }
        });
        dialog.show();
    }

    private static void deleteOpus(final Activity context, final String id) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        // Only the work id is posted; unlike shareNotification, this path sends no user id.
        AsyncHttpClientUtil.post(context, "https://api.artapp.example/AndroidApi/painting.php?m=painting_copys_del", params, new ResponseHandler(context, true, "正在删除作品...") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                Toast.makeText(context, "作品已删除", Toast.LENGTH_SHORT).show();
                // Finishes the Activity that opened the popup, since its screen showed the work
                // that no longer exists.
                context.finish();
            }
        });
    }
}
