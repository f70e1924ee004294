/*
 * Builds a pop-up share sheet for a work and routes each button tap to a ShareSDK platform share,
 * a clipboard copy or a delete callback. shareWorkDetail inflates the layout, gives every wired
 * button its own WorkDetailOnClickListener carrying the same builder and share data, and shows the
 * window. onClick then dismisses the window, requests storage permissions if they are missing, and
 * branches on the tapped view's id. The static workDeleteClickListener is shared by all sheets, so
 * the delete branch only acts after setOnWorkDeleteClickListener has been called.
 * showDeleteOpusDialog is a separate confirm-then-post path that finishes the activity in the
 * request's success callback.
 */
package com.vallenia.project.testbookdetails;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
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
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.PermissionChecker;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.MaterialDialog;
import com.hmy.popwindow.PopItemAction;
import com.hmy.popwindow.PopWindow;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareWorkPopDialog1 {
    /**
     * Held statically, so one registration serves every sheet built afterwards until the next call
     * to setOnWorkDeleteClickListener replaces it; it stays null until a listener is registered.
     */
    public static OnWorkDeleteClickListener workDeleteClickListener;

    /**
     * title and opususurl feed the link-style shares, while opuscover is the image of every share
     * and also the text copied by the link button; complate is only stored in the listeners.
     */
    public static void shareWorkDetail(final Activity activity, final String complate, String title, String opususurl, String opuscover) {
        // 初始化分享界面
        View shareView = View.inflate(activity, R.layout.layout_userdetail2_share_dialog, null);
        // The builder itself, not a built window, is handed to every listener so that onClick can
        // dismiss the sheet through it.
        PopWindow.Builder popWindow = new PopWindow.Builder(activity);
        popWindow
                .setStyle(PopWindow.PopWindowStyle.PopUp)
                .addItemAction(new PopItemAction("选项"))
                .setView(shareView);

        // Each button gets its own listener instance, but all instances hold identical data;
        // onClick tells the buttons apart only by view id.
        ImageView share_weixin = (ImageView) shareView.findViewById(R.id.share_weixin);
        share_weixin.setOnClickListener(new WorkDetailOnClickListener(popWindow, activity, complate, title, opususurl, opuscover));
        ImageView share_friends = (ImageView) shareView.findViewById(R.id.share_friends);
        share_friends.setOnClickListener(new WorkDetailOnClickListener(popWindow, activity, complate, title, opususurl, opuscover));
        ImageView share_qq = (ImageView) shareView.findViewById(R.id.share_qq);
        share_qq.setOnClickListener(new WorkDetailOnClickListener(popWindow, activity, complate, title, opususurl, opuscover));
        ImageView share_space = (ImageView) shareView.findViewById(R.id.share_space);
        share_space.setOnClickListener(new WorkDetailOnClickListener(popWindow, activity, complate, title, opususurl, opuscover));
        ImageView share_blog = (ImageView) shareView.findViewById(R.id.share_blog);
        share_blog.setOnClickListener(new WorkDetailOnClickListener(popWindow, activity, complate, title, opususurl, opuscover));
        ImageView share_weixin_snapshot = (ImageView) shareView.findViewById(R.id.share_weixin_snapshot);
        share_weixin_snapshot.setOnClickListener(new WorkDetailOnClickListener(popWindow, activity, complate, title, opususurl, opuscover));
        ImageView share_friends_snapshot = (ImageView) shareView.findViewById(R.id.share_friends_snapshot);
        share_friends_snapshot.setOnClickListener(new WorkDetailOnClickListener(popWindow, activity, complate, title, opususurl, opuscover));
        ImageView share_request = (ImageView) shareView.findViewById(R.id.share_request);
        // The request button gets no listener and is hidden, and onClick has no case for its id.
        share_request.setVisibility(View.GONE);
        ImageView share_update = (ImageView) shareView.findViewById(R.id.share_update);
        share_update.setOnClickListener(new WorkDetailOnClickListener(popWindow, activity, complate, title, opususurl, opuscover));
        ImageView share_report = (ImageView) shareView.findViewById(R.id.share_report);
        share_report.setOnClickListener(new WorkDetailOnClickListener(popWindow, activity, complate, title, opususurl, opuscover));
        ImageView share_link = (ImageView) shareView.findViewById(R.id.share_link);
        share_link.setOnClickListener(new WorkDetailOnClickListener(popWindow, activity, complate, title, opususurl, opuscover));
        TextView sharecancel = (TextView) shareView.findViewById(R.id.share_cancel);
        sharecancel.setOnClickListener(new WorkDetailOnClickListener(popWindow, activity, complate, title, opususurl, opuscover));

        //设置是否显示快照按钮
        share_weixin_snapshot.setVisibility(View.VISIBLE);
        share_friends_snapshot.setVisibility(View.VISIBLE);
        // The delete (share_update) and report buttons are hidden after their listeners are
        // attached, so neither can be tapped from this sheet; share_report also has no case in
        // onClick.
        share_update.setVisibility(View.GONE);
        share_report.setVisibility(View.GONE);

        // Showing comes last, after every listener and visibility change, so the window opens in
        // its final state.
        popWindow.show();
    }

    /**
     * Replaces any earlier listener; passing null turns the delete branch of onClick into a no-op.
     */
    public static void setOnWorkDeleteClickListener(OnWorkDeleteClickListener listener) {
        workDeleteClickListener = listener;
    }

    /**
     * Keeps its own copy of the share arguments; the fields are set once in the constructor and
     * never reassigned.
     */
    private static class WorkDetailOnClickListener implements View.OnClickListener {
        String complate;
        String title;
        String opususurl;
        private String opuscover;
        private PopWindow.Builder popWindow;
        private Activity context;

        WorkDetailOnClickListener(PopWindow.Builder popWindow, Activity context, String complate, String title, String opususurl, String opuscover) {
            this.opuscover = opuscover;
            this.popWindow = popWindow;
            this.context = context;
            this.complate = complate;
            this.title = title;
            this.opususurl = opususurl;
        }

        @Override
        public void onClick(View view) {
            // The sheet is dismissed before the switch, so the cancel button, which has no case of
            // its own, is closed by this line alone.
            popWindow.dismiss();


            // Storage permissions are requested on every tap, cancel included; the request is
            // asynchronous, so the share below goes ahead without waiting for the user's answer.
            initPermissionChecker(context);
            switch (view.getId()) {
                //微信好友
                case R.id.share_weixin:
                    // Link-style share: SHARE_WEBPAGE with the title, the cover as thumbnail and
                    // the work URL as the target.
                    Wechat.ShareParams wxParams = new Wechat.ShareParams();
                    wxParams.setShareType(Platform.SHARE_WEBPAGE);
                    wxParams.setTitle(title);
                    wxParams.setImageUrl(opuscover);
                    wxParams.setUrl(opususurl);
                    wxParams.setSite("画友");
                    wxParams.setSiteUrl("www.paintshare.example");
                    Platform weChatshare = ShareSDK.getPlatform(Wechat.NAME);
                    weChatshare.share(wxParams);
                    break;
                //朋友圈
                case R.id.share_friends:
                    WechatMoments.ShareParams wfParams = new WechatMoments.ShareParams();
                    wfParams.setShareType(Platform.SHARE_WEBPAGE);
                    wfParams.setTitle(title);
                    wfParams.setImageUrl(opuscover);
                    wfParams.setUrl(opususurl);
                    wfParams.setSite("画友");
                    wfParams.setSiteUrl("www.paintshare.example");
                    Platform wfnameshare = ShareSDK.getPlatform(WechatMoments.NAME);
                    wfnameshare.share(wfParams);
                    break;
                //QQ
                case R.id.share_qq:
                    // The QQ and QZone params take the target through setTitleUrl instead of
                    // setUrl, and no share type is set.
                    QQ.ShareParams qqParams = new QQ.ShareParams();
                    qqParams.setTitle(title);
                    qqParams.setTitleUrl(opususurl);
                    qqParams.setImageUrl(opuscover);
                    qqParams.setSite("画友");
                    qqParams.setSiteUrl("www.paintshare.example");
                    Platform qqnameshare = ShareSDK.getPlatform(QQ.NAME);
                    qqnameshare.share(qqParams);
                    break;
                //QQ空间
                case R.id.share_space:
                    QZone.ShareParams qzParams = new QZone.ShareParams();
                    qzParams.setTitle(title);
                    qzParams.setTitleUrl(opususurl);
                    qzParams.setImageUrl(opuscover);
                    qzParams.setSite("画友");
                    qzParams.setSiteUrl("www.paintshare.example");
                    cn.sharesdk.framework.Platform qzone = ShareSDK.getPlatform(cn.sharesdk.tencent.qzone.QZone.NAME);
                    qzone.share(qzParams);

                    break;
                //微博
                case R.id.share_blog:
                    SinaWeibo.ShareParams weiboParams = new SinaWeibo.ShareParams();
                    // These params get no title or URL field, so both are joined into the body
                    // text; for example, title "Sunset" and url "u" give "Sunset u".
                    String desc=TextUtils.concat(title," ",opususurl).toString();
                    weiboParams.setText(desc);
                    weiboParams.setImageUrl(opuscover);
                    weiboParams.setSite("画友");
                    weiboParams.setSiteUrl("www.paintshare.example");
                    Platform weiboshare = ShareSDK.getPlatform(SinaWeibo.NAME);
                    weiboshare.share(weiboParams);
                    break;
                //删除作品图片
                case  R.id.share_update:
                    // The delete branch does nothing when no listener has been registered.
                    if (workDeleteClickListener !=null)
                    workDeleteClickListener.deleteWork();
                    break;
                //微信好友快照
                case R.id.share_weixin_snapshot:
                    Log.e("sharedev", "sharesnaphot");
                    initPermissionChecker(context);
                    // Snapshot shares send only the cover image as SHARE_IMAGE, with a fixed title
                    // and no work URL.
                    Wechat.ShareParams wxParams1 = new Wechat.ShareParams();
                    wxParams1.setShareType(Platform.SHARE_IMAGE);
                    wxParams1.setTitle("画友");
                    wxParams1.setImageUrl(opuscover);
                    wxParams1.setSite("画友");
                    wxParams1.setSiteUrl("www.paintshare.example");
                    Platform weChatshare1 = ShareSDK.getPlatform(Wechat.NAME);
                    weChatshare1.share(wxParams1);
                    break;
                //朋友圈快照
                case R.id.share_friends_snapshot:
                    initPermissionChecker(context);
                    WechatMoments.ShareParams wfParams3 = new WechatMoments.ShareParams();
                    wfParams3.setShareType(Platform.SHARE_IMAGE);
                    wfParams3.setTitle("画友");
                    wfParams3.setImageUrl(opuscover);
                    wfParams3.setSite("画友");
                    wfParams3.setSiteUrl("www.paintshare.example");
                    Platform wfnameshare3 = ShareSDK.getPlatform(WechatMoments.NAME);
                    wfnameshare3.share(wfParams3);
                    break;
                case R.id.share_link:
                    // Copies the cover image URL, not the work URL, as plain text under the label
                    // "text", then confirms with a short toast.
                    ClipboardManager cmb = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText("text", opuscover));
                    Toast.makeText(context, "已复制快照链接", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * A new checker is built per call, and request code 0 is used, so the activity's
     * permission-result callback receives 0 for every request made here.
     */
    private static void initPermissionChecker(Activity activity) {
        PermissionChecker checker = new PermissionChecker(activity);
        // 缺少存储读写权限时进行权限的申请
        String[] permissionsall = new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        if (checker.isLackPermissions(permissionsall)) {
            ActivityCompat.requestPermissions(activity, permissionsall, 0);
        }
    }


    /**
     * Returns silently unless a context and a stored user with a non-empty user id exist;
     * otherwise it posts the share record with that user id. The success callback is empty, so
     * nothing happens after the response.
     */
    private static void shareNotification(Context context, String catid, String newsid, String tuserid, String shareurl, String type) {
        if (context == null || GlobalInfoManager.getUserInfo(context) == null
                || TextUtils.isEmpty((GlobalInfoManager.getUserInfo(context).getUserid())))
            return;
        RequestParams params = new RequestParams();
        params.put("userid", GlobalInfoManager.getUserInfo(context).getUserid());
        params.put("catid", catid);
        params.put("newsid", newsid);
        params.put("tuserid", tuserid);
        params.put("url", shareurl);
        params.put("type", type);
        AsyncHttpClientUtil.post(context, "https://api.paintshare.example/AndroidApi/other.php?m=share", params, new ResponseHandler(context, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject object) throws JSONException {

            }
        });
    }

    /**
     * Both buttons dismiss the dialog first; only the positive button goes on to call deleteOpus
     * with the given id.
     */
    public static void showDeleteOpusDialog(final Activity activity, final String paintingId) {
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
                dialog.dismiss();
                deleteOpus(activity,paintingId);
            }
        });
        dialog.show();
    }
    /**
     * Posts the painting id with a visible progress message; in the success callback it shows a
     * toast and finishes the passed activity.
     */
    private static void deleteOpus(final Activity activity, String paintingId) {
        RequestParams params = new RequestParams();
        params.put("id",paintingId);
        AsyncHttpClientUtil.post(activity, "https://api.paintshare.example/AndroidApi/painting.php?m=painting_copys_del", params, new ResponseHandler(activity,true,"正在删除作品...") {
            @Override
            protected void OnSuccessContentParse(JSONObject object) throws JSONException {
                Toast.makeText(activity,"作品已删除",Toast.LENGTH_SHORT).show();
                activity.finish();
            }
        });
    }


    /**
     * Callback invoked by the share sheet's delete branch; it is registered through
     * setOnWorkDeleteClickListener.
     */
    public interface OnWorkDeleteClickListener {
        void deleteWork();
    }
}
