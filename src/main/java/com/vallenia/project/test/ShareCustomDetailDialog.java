/*
 * Static helpers that show a bottom share sheet for a custom work and handle its buttons.
 * shareWorkDetail inflates the sheet and binds a single WorkDetailOnClickListener to the buttons.
 * It hides the snapshot, request and update buttons, and shows report only when the work is not
 * the logged-in user's. A click closes the sheet, asks for storage permission if missing, and then
 * acts on the button's id. Actions are copying the link, opening the report screen, sharing
 * through ShareSDK and then posting a share notice to the server, or confirming before a delete
 * request that closes the activity on success.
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
 * 自定义作品详情分享弹窗
 */
public class ShareCustomDetailDialog {
    /**
     * 作品分享弹窗
     */
    public static void shareWorkDetail(
            final Activity context,  String id, String userid, String title, String img) {
        // Inflated without a parent; the popup builder takes ownership of it through setView.
        View moreView = View.inflate(context, R.layout.layout_userdetail2_share_dialog, null);
        PopWindow.Builder builder = new PopWindow.Builder(context);
        builder.setStyle(PopWindow.PopWindowStyle.PopUp)
                .addItemAction(new PopItemAction("选项"))
                .setView(moreView);
        // One listener serves every button and tells them apart by view id.
        WorkDetailOnClickListener shareOnClickListener =
                new WorkDetailOnClickListener(builder, context, id, userid, title, img);
        ImageView shareWeixin = (ImageView) moreView.findViewById(R.id.share_weixin);
        shareWeixin.setOnClickListener(shareOnClickListener);
        ImageView shareFriend = (ImageView) moreView.findViewById(R.id.share_friends);
        shareFriend.setOnClickListener(shareOnClickListener);

        ImageView shareQQ = (ImageView) moreView.findViewById(R.id.share_qq);
        shareQQ.setOnClickListener(shareOnClickListener);

        ImageView shareSpace = (ImageView) moreView.findViewById(R.id.share_space);
        shareSpace.setOnClickListener(shareOnClickListener);

        ImageView shareBlog = (ImageView) moreView.findViewById(R.id.share_blog);
        shareBlog.setOnClickListener(shareOnClickListener);


        ImageView shareWeiXinSnap = (ImageView) moreView.findViewById(R.id.share_weixin_snapshot);
        shareWeiXinSnap.setOnClickListener(shareOnClickListener);
        ImageView shareFriendSnap = (ImageView) moreView.findViewById(R.id.share_friends_snapshot);
        shareFriendSnap.setOnClickListener(shareOnClickListener);

        ImageView share_request = (ImageView) moreView.findViewById(R.id.share_request);
        // This button gets no listener and stays hidden.
        share_request.setVisibility(View.GONE);
        ImageView shareUpdate = (ImageView) moreView.findViewById(R.id.share_update);
        shareUpdate.setOnClickListener(shareOnClickListener);

        ImageView shareReport = (ImageView) moreView.findViewById(R.id.share_report);
        shareReport.setOnClickListener(shareOnClickListener);


        ImageView shareLink = (ImageView) moreView.findViewById(R.id.share_link);
        shareLink.setOnClickListener(shareOnClickListener);

        TextView share_cancel = (TextView) moreView.findViewById(R.id.share_cancel);
        share_cancel.setOnClickListener(shareOnClickListener);
        // The snapshot buttons have listeners but are hidden, and their ids have no case in
        // onClick.
        shareWeiXinSnap.setVisibility(View.GONE);
        shareFriendSnap.setVisibility(View.GONE);
        //自己的画隐藏举报按钮，否则显示举报按钮
        if (GlobalInfoManager.getUserInfo(context) != null && TextUtils.equals(userid, GlobalInfoManager.getUserInfo(context).getUserid())) {
            shareUpdate.setImageResource(R.mipmap.ic_share_delete);
            shareUpdate.setVisibility(View.GONE);
            // The report button is hidden for the user's own work.
            shareReport.setVisibility(View.GONE);
        } else {
            shareUpdate.setVisibility(View.GONE);
            // Shown for everyone else's work, and also when nobody is logged in, because a null
            // user info falls through to this branch.
            shareReport.setVisibility(View.VISIBLE);
        }


        builder.show();
    }

    /**
     * Holds the work data captured when the sheet was built; content is the title passed to
     * shareWorkDetail.
     */
    private static class WorkDetailOnClickListener implements View.OnClickListener {
        private PopWindow.Builder popWindow;
        private Activity context;
        private String id;
        private String userid;
        private String content;
        private String thumb;

        WorkDetailOnClickListener(PopWindow.Builder builder,
                                  Activity context, String id, String userid,String content, String thumb) {
            this.popWindow = builder;
            this.context = context;
            this.id = id;
            this.userid = userid;
            this.content = content;
            this.thumb = thumb;
        }

        @Override
        public void onClick(View view) {
            // Dismissed first for every button; cancel has no case, so dismissing is all it does.
            popWindow.dismiss();
            // Runs on every click and does not wait for the user's answer before the action below.
            initPermissionChecker(context);

            Platform.ShareParams sp;
            // Category id sent with both the report and the share notice.
            String catid = "61";
            switch (view.getId()) {
                case R.id.share_link:
                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the work's share URL as plain text.
                    cmb.setPrimaryClip(ClipData.newPlainText("text", NetWorkUtil.getShareCustomUrl(id)));
                    Toast.makeText(context, "已复制作品链接", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.share_report:
                    // The report screen gets the category, the work id as newsid and the author as
                    // tuserid.
                    Intent intent = new Intent(context, ReportActivity.class);
                    intent.putExtra("catid", catid);
                    intent.putExtra("newsid", id);
                    intent.putExtra("tuserid", userid);
                    context.startActivity(intent);
                    break;
                case R.id.share_weixin:
                    sp = new Wechat.ShareParams();
                    // Shared as a web page card built from thumbnail, title and share URL.
                    sp.setShareType(Platform.SHARE_WEBPAGE);
                    sp.setImageUrl(thumb);
                    sp.setTitle(content);
                    sp.setUrl(NetWorkUtil.getShareCustomUrl(id));
                    sp.setSite("画友社");
                    sp.setSiteUrl("www.paintshop.example");
                    // No result listener is set, so the notice below is posted right after the
                    // share call, whatever the outcome.
                    ShareSDK.getPlatform(Wechat.NAME).share(sp);
                    // The last argument is the platform label recorded by the server.
                    shareNotification(context, catid, id, userid, NetWorkUtil.getShareCustomUrl(id),"微信");
                    break;
                case R.id.share_friends:
                    sp = new WechatMoments.ShareParams();
                    sp.setShareType(Platform.SHARE_WEBPAGE);
                    sp.setTitle(content);
                    sp.setImageUrl(thumb);
                    sp.setUrl(NetWorkUtil.getShareCustomUrl(id));
                    sp.setSite("画友社");
                    sp.setSiteUrl("www.paintshop.example");
                    ShareSDK.getPlatform(WechatMoments.NAME).share(sp);
                    shareNotification(context, catid, id, userid, NetWorkUtil.getShareCustomUrl(id),"微信朋友圈");
                    break;
                case R.id.share_qq:
                    sp = new QQ.ShareParams();
                    sp.setTitle(content);
                    // QQ takes the link through setTitleUrl rather than setUrl.
                    sp.setTitleUrl(NetWorkUtil.getShareCustomUrl(id));
                    sp.setImageUrl(thumb);
                    sp.setSite("画友社");
                    sp.setSiteUrl("www.paintshop.example");
                    ShareSDK.getPlatform(QQ.NAME).share(sp);
                    shareNotification(context, catid, id, userid, NetWorkUtil.getShareCustomUrl(id),"QQ");
                    break;
                case R.id.share_space:
                    sp = new QZone.ShareParams();
                    sp.setTitle(content);
                    sp.setTitleUrl(NetWorkUtil.getShareCustomUrl(id));
                    sp.setImageUrl(thumb);
                    sp.setSite("画友社");
                    sp.setSiteUrl("www.paintshop.example");
                    ShareSDK.getPlatform(QZone.NAME).share(sp);
                    shareNotification(context, catid, id, userid, NetWorkUtil.getShareCustomUrl(id), "QQ空间");
                    break;
                case R.id.share_blog:
                    sp = new SinaWeibo.ShareParams();
                    sp.setText(TextUtils.concat(content, " ", NetWorkUtil.getShareCustomUrl(id)).toString());
                    sp.setImageUrl(thumb);
                    sp.setSite("画友社");
                    sp.setSiteUrl("www.paintshop.example");
                    ShareSDK.getPlatform(SinaWeibo.NAME).share(sp);
                    shareNotification(context, catid, id, userid,NetWorkUtil.getShareCustomUrl(id),"微博");
                    break;
                case R.id.share_update:
                    // Deletion only goes ahead after the user confirms it in the dialog.
                    showDeleteOpusDialog(context, id);
                    break;
                default:
                    break;
            }
        }
    }

    private static void initPermissionChecker(Activity context) {
        // Checks read and write external storage together.
        PermissionChecker mPermissionChecker = new PermissionChecker(context);
        String[] PERMISSIONS = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (mPermissionChecker.isLackPermissions(PERMISSIONS)) {// 检查是否缺少权限
            // Requests both permissions with request code 0; the answer arrives at the activity's
            // own permission callback.
            ActivityCompat.requestPermissions(context, PERMISSIONS, 0);
        }
    }

    /**
     * 分享通知
     */
    private static void shareNotification(Context context, String catid, String newsid, String tuserid, String url,String type) {
        // Returns without a request when there is no context, no logged-in user or an empty user
        // id.
        if (context == null || GlobalInfoManager.getUserInfo(context) == null
                || TextUtils.isEmpty(GlobalInfoManager.getUserInfo(context).getUserid())) return;
        RequestParams paramsShare = new RequestParams();
        // userid is the sharer; tuserid is the work's author.
        paramsShare.put("userid", GlobalInfoManager.getUserInfo(context).getUserid());
        paramsShare.put("catid", catid);
        paramsShare.put("newsid", newsid);
        paramsShare.put("tuserid", tuserid);
        paramsShare.put("url", url);
        paramsShare.put("type", type);
        // The success handler is empty, so the server's reply is not used.
        AsyncHttpClientUtil.post(context, "https://api.paintshop.example/AndroidApi/other.php?m=share", paramsShare, new ResponseHandler(context, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject jsonObject) throws JSONException {
            }
        });
    }


    /**
     * 删除作品公用弹窗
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
                // The dialog is closed before the delete request starts.
                dialog.dismiss();
                deleteOpus(context, id);
            }
        });
        dialog.show();
    }

    /**
     * 删除作品
     */
    private static void deleteOpus(final Activity context, String id) {
        RequestParams params = new RequestParams();
        // The work id is the only parameter.
        params.put("id", id);
        AsyncHttpClientUtil.post(context, "https://api.paintshop.example/AndroidApi/painting.php?m=painting_copys_del"
                , params, new ResponseHandler(context, true, "正在删除作品...") {
            @Override
            protected void OnSuccessContentParse(JSONObject jsonObject) throws JSONException {
                // On success the activity that opened the sheet is finished.
                Toast.makeText(context, "作品已删除", Toast.LENGTH_SHORT).show();
                context.finish();
            }
        });
    }
}
