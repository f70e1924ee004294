/*
 * Hosts a web-page form for publishing or editing a painting guide, with native screens filling in
 * what the page asks for. The page calls into the activity through the JSInterface bridge; each
 * call either opens a picker, recorder, rotator or previewer with startActivityForResult, or shows
 * a native dialog. Results come back in onActivityResult, which turns them into javascript: calls
 * on the same web layout, passing back the index (and sometimes ox) value so the page can match a
 * result to its slot. Title-bar buttons, the back key and the dialogs also drive the page through
 * javascript: calls such as autoDraft and sendPaint.
 */
package com.vallenia.project.ui.draw;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.vallenia.project.R;
import com.vallenia.project.base.NeedLoginActivity;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.bean.LoginUserInfoDelegate;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.test.AuthDialogUtils;
import com.vallenia.project.testpersonalcenter.UserDrawListActivity2;
import com.vallenia.project.ui.common.ImagePreviewActivity;
import com.vallenia.project.ui.imagemultiselect.ImageSelectActivity;
import com.vallenia.project.ui.imagerotate.ImageRotateActivity;
import com.vallenia.project.ui.record.AudioPlayActivity;
import com.vallenia.project.ui.record.RecordActivity;
import com.vallenia.project.ui.video.LocalVideoListActivity;
import com.vallenia.project.ui.video.VideoPlayActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.FileUtil;
import com.vallenia.project.util.LogUtil;
import com.vallenia.project.util.NetWorkStateUtil;
import com.vallenia.project.util.NetWorkUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.MaterialDialog;
import com.vallenia.project.widget.SendDrawTitleBar;
import com.vallenia.project.widget.UploadWebLayout;
import com.vallenia.project.widget.multiupload.MultiImageUploadView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布或者修改画谱
 *
 */
public class SendDrawActivity extends NeedLoginActivity {

    /**
     * Title bar whose buttons switch between normal, material and tag modes; the page picks the
     * mode through setWebGoBack.
     */
    private SendDrawTitleBar v_title_bar;
    /**
     * Web layout holding the form page; every native-to-page message goes through its
     * loadUrl("javascript:...") calls.
     */
    private UploadWebLayout v_upload_web;
    /**
     * Overlay that uploads picked images in bulk and reports the uploaded paths back through its
     * SubmitListener.
     */
    private MultiImageUploadView v_multi_image_upload;

    /**
     * Request codes must all differ, because onActivityResult tells results apart only by these
     * values.
     */
    private final int REQUEST_CODE_IMAGE_FROM_WEB = 200;
    private final int REQUEST_CODE_MULTI_IMAGE_SELECT = 300;

    /**
     * Set once from the intent in initData; chooses the title, the success dialog text and whether
     * a new post is shared.
     */
    private boolean isEdit;
    /**
     * Holds the latest multi-select result; it is replaced by the list returned in
     * onActivityResult.
     */
    private ArrayList<String> mSelectPath = new ArrayList<>();

    private final int REQUEST_CODE_IMAGE = 15000;
    private final int REQUEST_CODE_VIDEO = 15001;
    private final int REQUEST_CODE_RECORD = 15002;
    private final int REQUEST_CODE_IMAGE_ROTATE = 15003;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_send_draw;
    }

    @Override
    protected void initToolbar() {
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        v_title_bar = (SendDrawTitleBar) findViewById(R.id.v_title_bar);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress);
        v_upload_web = (UploadWebLayout) findViewById(R.id.v_upload_web);
        // The page's progress is shown in the layout's ProgressBar, so initWebViewSettings needs
        // it before any page loads.
        v_upload_web.initWebViewSettings(progressBar);
        // The page reaches every JSInterface method under the name androidJs, so renaming it
        // breaks every call from the page.
        v_upload_web.addJavascriptInterface(new JSInterface(), "androidJs");
        v_multi_image_upload = (MultiImageUploadView) findViewById(R.id.v_multi_image_upload);
        // Created here because initData and the handler both use authDialog, so initUi has to run
        // before them.
        authDialog = new AuthDialogUtils(SendDrawActivity.this);

    }

    @Override
    protected void initData() {
        // The page address comes only from the intent; JSInterface.isLogin reads the same extra
        // again to check the host.
        String url = getIntent().getStringExtra("url");
        // A missing extra means a new post, so the publish title and the share step apply.
        isEdit = getIntent().getBooleanExtra("isEdit", false);

        LogUtil.d(this, "initData", "url=" + url);

        if (!isEdit) {
            v_title_bar.setTitle("发布画谱");
        } else {
            v_title_bar.setTitle("编辑画谱");
        }

        v_upload_web.loadUrlDirectly(url);

        // Needs authDialog from initUi, so this method must run after initUi.
        authDialog.getAuthData();
    }

    private void checkNetWorkState() {

        if (!NetWorkStateUtil.isWiFi(this)) {//判断网络类型

            final MaterialDialog dialog = new MaterialDialog(this);
            dialog.setTitle("提示");
            dialog.setMessage("您当前不处于WiFi环境下，发布画谱可能消耗较多的流量，确定继续发布吗?");
            dialog.setNegativeButton("退出", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            }).setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every branch needs RESULT_OK, so a cancelled picker falls through to the forwarding call
        // at the end.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_MULTI_IMAGE_SELECT) {//多图上传

            // The list comes straight from the result and is handed on without a null or empty
            // check, unlike the web-image branch.
            mSelectPath = data.getStringArrayListExtra("select_result");

            uploadMultiImage(mSelectPath);

        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_IMAGE_FROM_WEB) {//抓取网络图片

            // Paths from the web-image grabber go through the same bulk upload as album picks; an
            // empty or missing list uploads nothing.
            ArrayList<String> paths = data.getStringArrayListExtra("paths");
            if (paths != null && paths.size() != 0) {
                uploadMultiImage(paths);
            }

        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_VIDEO) {

            String index = data.getStringExtra("index");
            String coverUrl = data.getStringExtra("coverUrl");
            String videoUrl = data.getStringExtra("videoUrl");

            LogUtil.d(this, "onActivityResult", "index=" + index + ",coverUrl=" + coverUrl + ",videoUrl=" + videoUrl);

            // All three values must be non-empty, or the page gets no call and the slot stays as
            // it was.
            if (!TextUtils.isEmpty(index) && !TextUtils.isEmpty(coverUrl) && !TextUtils.isEmpty(videoUrl)) {
                //视频是第一个参数，图片是第二个参数。
                v_upload_web.loadUrl("javascript:videoUpload('" + videoUrl + "','" + coverUrl + "','" + index + "')");
            }
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_IMAGE) { // 图片
            String index = data.getStringExtra("index");
            String imageUrl = data.getStringExtra("imageUrl");
            LogUtil.d(this, "onActivityResult", "imageUrl=" + imageUrl + ",index=" + index);

            if (!TextUtils.isEmpty(index) && !TextUtils.isEmpty(imageUrl)) {
                // A single image reuses the page's videoUpload function with an empty video
                // argument, so the cover slot carries the image.
                v_upload_web.loadUrl("javascript:videoUpload('','" + imageUrl + "','" + index + "')");
            }
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_RECORD) { // 音频

            String index = data.getStringExtra("index");
            String ox = data.getStringExtra("ox");
            String recordUrl = data.getStringExtra("recordUrl");
            String recordTime = data.getStringExtra("recordTime");

            LogUtil.d(this, "onActivityResult", "index = " + index + ", ox = " + ox + ", recordUrl = " + recordUrl
                    + ", recordTime = " + recordTime);

            // The ox value is passed on as it is and is not checked, so it may reach the page
            // empty.
            if (!TextUtils.isEmpty(recordUrl) && !TextUtils.isEmpty(recordTime) && !TextUtils.isEmpty(index)) {
                v_upload_web.loadUrl("javascript:audioUpload('" + recordUrl + "','" + recordTime + "','" + index + "','" + ox + "')");
            }

        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_IMAGE_ROTATE) {

            String ox = data.getStringExtra("ox");
            String index = data.getStringExtra("index");
            String imageUrl = data.getStringExtra("imageUrl");
            // The rotated image goes to newimgUpload with its index and ox, so the page can
            // replace the picture in that slot.
            v_upload_web.loadUrl("javascript:newimgUpload('" + imageUrl + "','" + index + "','" + ox + "')");
        }
        // Every result, handled above or not, is also passed to the web layout, so it can take
        // results for its own requests.
        v_upload_web.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Starts the bulk upload, then sets the listener; a later call replaces the listener, so only
     * the newest callback stays in use.
     */
    private void uploadMultiImage(List<String> paths) {
        v_multi_image_upload.startUpload(paths);

        v_multi_image_upload.setSubmitListener(new MultiImageUploadView.SubmitListener() {
            @Override
            public void submit(List<String> imagePaths) {//上传完毕回调

                // A null or empty list returns early, which also keeps the trailing-comma removal
                // below from eating the opening bracket.
                if (imagePaths == null) {
                    return;
                }

                int size = imagePaths.size();
                if (size == 0) {
                    return;
                }

                for (String s : imagePaths) {
                    LogUtil.d(SendDrawActivity.this, "submit", s);
                }

                //构造json
                StringBuilder sb = new StringBuilder();
                sb.append("[");
                // Builds a JSON array by hand: for paths a.jpg and b.jpg the builder holds
                // ["a.jpg","b.jpg", and the deleteCharAt below drops the last comma.
                for (int i = 0; i < size; i++) {
                    sb.append("\"");
                    sb.append(imagePaths.get(i));
                    sb.append("\"");
                    sb.append(",");
                }
                sb.deleteCharAt(sb.length() - 1);

                sb.append("]");
                // The array is wrapped in single quotes, so the page's handleBulkUploadCallback
                // receives it as one string to parse.
                v_upload_web.loadUrl("javascript:handleBulkUploadCallback('" + sb.toString() + "')");
            }
        });
    }

    @Override
    protected void initAction() {
        v_title_bar.setClickListener(new SendDrawTitleBar.ClickListener() {
            @Override
            public void backClick() {//返回键
                showBackDialog();
            }

            @Override
            public void saveDraftClick() {//保存草稿箱
                // Same page call as the save-draft choice in the submit dialog, so both buttons
                // save a draft the same way.
                v_upload_web.loadUrl("javascript:autoDraft('2')");
            }

            @Override
            public void closeMaterialClick() {//关闭材料选择
                // The material and tag buttons only show after the page asks for them through
                // setWebGoBack, so these calls answer that mode.
                v_upload_web.loadUrl("javascript:onMaterialClose()");
            }

            @Override
            public void submitMaterialClick() {//提交材料选择
                v_upload_web.loadUrl("javascript:okMaterial()");
            }

            @Override
            public void closeTagClick() {//完成细节标签
                v_upload_web.loadUrl("javascript:okTag()");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the stored user on each resume, so isLogin and iSell read up-to-date data;
        // getUserInfo must not be null here.
        updateUserInfo(GlobalInfoManager.getUserInfo(this).getUserid());
        v_upload_web.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        v_upload_web.onPause();
    }

    @Override
    protected void onDestroy() {
        // Blanks the page before destroying the web layout, so the form page is unloaded first.
        v_upload_web.loadUrlDirectly("about:blank");
        v_upload_web.destroy();
        // Temp files are removed only on destroy, after the page and any uploads from this screen
        // are done.
        deleteLocalTempFiles();
        super.onDestroy();
    }

    /**
     * Clears both the folder of images grabbed from the web and the folder of photos for this
     * screen.
     */
    private void deleteLocalTempFiles() {
        FileUtil.deleteImageFromWebDicFiles();
        FileUtil.deleteSendDrawPhotoDicFiles();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is always consumed here (true), so the activity never closes from the default back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the bulk-upload overlay is showing, back goes to the overlay instead of the
            // leave dialog.
            if (v_multi_image_upload != null && v_multi_image_upload.getVisibility() == View.VISIBLE) {
                v_multi_image_upload.backKeyDown();
            } else {
                showBackDialog();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shared by the title-bar back button and the back key, so both ask before leaving.
     */
    private void showBackDialog() {

        final MaterialDialog dialog = new MaterialDialog(this);
        dialog.setTitle("离开");
        dialog.setMessage("直接返回将会丢失当前页面内容，是否保存到草稿箱?");
        dialog.setNegativeButton("不保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        }).setPositiveButton("保存草稿", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Asks the page to save the draft and finishes at once, without waiting for a
                // reply from the page.
                v_upload_web.loadUrl("javascript:autoDraft('0')");
                finish();
            }
        });
        // Touching outside just closes the dialog and keeps the user on the form.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * The index from the page goes into each launched activity and is read back from the result to
     * target the same slot.
     */
    private void showImageOrVideoDialog(final String index) {

        final MaterialDialog dialog = new MaterialDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_selectimage, null);

        view.findViewById(R.id.tv_album).setOnClickListener(new View.OnClickListener() {//图片
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(SendDrawActivity.this, ImageSelectActivity.class);
                intent.putExtra("index", index);
                intent.putExtra("isSingleSelect", true);
                startActivityForResult(intent, REQUEST_CODE_IMAGE);
            }
        });

        // Camera is hidden, so only the album and the short-video choices are offered for a slot.
        view.findViewById(R.id.tv_camera).setVisibility(View.GONE);

        // The short-video item is shown explicitly, so this dialog offers video alongside the
        // album choice.
        view.findViewById(R.id.tv_short_video).setVisibility(View.VISIBLE);
        view.findViewById(R.id.tv_short_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(SendDrawActivity.this, LocalVideoListActivity.class);
                intent.putExtra("index", index);
                startActivityForResult(intent, REQUEST_CODE_VIDEO);
            }
        });

        dialog.setTitle("选择图片/视频");
        dialog.setContentView(view);
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shown when the page calls choice; preview, save and send map to autoDraft('1'),
     * autoDraft('2') and sendPaint().
     */
    private void showSubmitDialog() {

        final MaterialDialog dialog = new MaterialDialog(this);

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_send_draw_submit, null);

        view.findViewById(R.id.tv_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                v_upload_web.loadUrl("javascript:autoDraft('1')");
            }
        });

        view.findViewById(R.id.tv_save_draft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                v_upload_web.loadUrl("javascript:autoDraft('2')");
            }
        });

        view.findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                v_upload_web.loadUrl("javascript:sendPaint()");
            }
        });

        dialog.setView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Runs after the page reports a finished upload; isEdit picks the publish or edit wording.
     */
    private void showSendOrModifySuccessDialog() {
        final MaterialDialog dialog = new MaterialDialog(this);

        if (!isEdit) {
            dialog.setTitle("发布成功");

            if (GlobalInfoManager.getUserInfo(SendDrawActivity.this) != null && TextUtils.equals(GlobalInfoManager.getUserInfo(SendDrawActivity.this).getIscard(), "3")) {
                dialog.setMessage("画谱已发布成功!");
            } else {
                dialog.setMessage("画谱已发布成功!");
            }
        } else {
            dialog.setTitle("修改成功");
            dialog.setMessage("画谱已修改成功");
        }

        // Both buttons finish the activity; preview first opens the current user's list with "我"
        // as the display name.
        dialog.setNegativeButton("返回主页", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setPositiveButton("预览效果", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no stored user, the tap does nothing and the dialog stays open.
                if (GlobalInfoManager.getUserInfo(SendDrawActivity.this) == null) {
                    return;
                }

                Intent intent = new Intent(SendDrawActivity.this, UserDrawListActivity2.class);
                intent.putExtra("userid", GlobalInfoManager.getUserInfo(SendDrawActivity.this).getUserid());
                intent.putExtra("username", "我");
                startActivity(intent);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Methods here run on the WebView's bridge thread, not the UI thread, so those that touch
     * views or dialogs post a Runnable first.
     */
    public class JSInterface {

        /**
         * Returns without answering when no user is stored, so the page then gets no UAUidToken
         * call at all.
         */
        @JavascriptInterface
        public void isLogin() {

            LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(SendDrawActivity.this);
            if (userInfo == null) {
                return;
            }
            LogUtil.d(SendDrawActivity.this, "JSInterface.isLogin", "userInfo.userid=" + userInfo.getUserid());

            // The user is read on the bridge thread, but the page call runs on the UI thread
            // through post.
            v_upload_web.post(new Runnable() {
                @Override
                public void run() {
                    // only the form's own pages are handed the login
                    if (v_upload_web.isOnHostOf(getIntent().getStringExtra("url")))
                        v_upload_web.loadUrl("javascript:UAUidToken('" + userInfo.getUserid() + "','" + userInfo.getToken() + "')");
                }
            });
        }


        @JavascriptInterface
        public void uploadSuccessDialog(final String id, final String title, final String thumb) {

            v_upload_web.post(new Runnable() {
                @Override
                public void run() {

                    LogUtil.d(SendDrawActivity.this, "Js.uploadSuccessDialog", "id=" + id + ",title=" + title + ",thumb=" + thumb);
                    // Only new posts are shared; edits skip straight to the success dialog.
                    if (!isEdit) {

                        //分享到朋友圈
                        ShareSDK.initSDK(SendDrawActivity.this);

                        WechatMoments.ShareParams shareParamsWeChat = new WechatMoments.ShareParams();
                        shareParamsWeChat.setShareType(Platform.SHARE_WEBPAGE);

                        shareParamsWeChat.setTitle(title);
                        shareParamsWeChat.setImageUrl(thumb);
                        // The shared link is built from the item id given by the page, with an
                        // empty second argument.
                        shareParamsWeChat.setUrl(NetWorkUtil.getShareDrawUrl(id, ""));//设置分享的url
                        shareParamsWeChat.setSite("示例画坊");//设置应用的名称
                        shareParamsWeChat.setSiteUrl("www.paintbook.example");//设置应用的链接

                        Platform weChatPlateForm = ShareSDK.getPlatform(WechatMoments.NAME);
                        weChatPlateForm.share(shareParamsWeChat);

                    }

                    // Shown on both paths, after the share call for a new post.
                    showSendOrModifySuccessDialog();

                }
            });
        }

        @JavascriptInterface
        public void setWebGoBack(final String type) {
            if (TextUtils.equals(type, "1")) {
                v_title_bar.post(new Runnable() {
                    @Override
                    public void run() {
                        v_title_bar.showAddMaterial();
                    }
                });
            } else if (TextUtils.equals(type, "2")) {
                v_title_bar.post(new Runnable() {
                    @Override
                    public void run() {
                        v_title_bar.showAddTag();
                    }
                });
            }
        }

        @JavascriptInterface
        public void rotateImg(String imageUrl, String index, String ox) {
            Intent intent = new Intent(SendDrawActivity.this, ImageRotateActivity.class);
            intent.putExtra("imageUrl", imageUrl);
            intent.putExtra("index", index);
            intent.putExtra("ox", ox);
            startActivityForResult(intent, REQUEST_CODE_IMAGE_ROTATE);
        }

        @JavascriptInterface
        public void saveDraftSuccess(String draftId) {
            Intent intent = new Intent(SendDrawActivity.this, DraftPreviewActivity.class);
            intent.putExtra("title", "草稿预览");
            intent.putExtra("url", NetWorkUtil.getDraftPreviewUrl(draftId));
            intent.putExtra("draftid", draftId);
            startActivity(intent);
        }

        @JavascriptInterface
        public void toast(final String msg) {
            if (TextUtils.isEmpty(msg)) {
                return;
            }
            showShortToast(msg);
        }

        @JavascriptInterface
        public void choice() {//发布画谱按钮
            v_upload_web.post(new Runnable() {
                @Override
                public void run() {
                    showSubmitDialog();
                }
            });
        }

        @JavascriptInterface
        public void handleBulkUpload() {//多图上传
            // Clears the previous selection, so each bulk pick starts with none preselected.
            mSelectPath.clear();
            Intent intent = new Intent(SendDrawActivity.this, ImageSelectActivity.class);
            // Caps a single bulk pick at 50 images.
            intent.putExtra("max_select_count", 50);

            if (mSelectPath != null && mSelectPath.size() > 0) {
                intent.putExtra("default_list", mSelectPath);
            }

            startActivityForResult(intent, REQUEST_CODE_MULTI_IMAGE_SELECT);
        }

        @JavascriptInterface
        public void catchBulkUpload() {//抓取网络图片
            Intent intent = new Intent(SendDrawActivity.this, GetImagesFromWebViewActivity.class);
            startActivityForResult(intent, REQUEST_CODE_IMAGE_FROM_WEB);
        }

        @JavascriptInterface
        public void setVideoUpload(final String index) {//视频上传
            LogUtil.d(SendDrawActivity.this, "JsInterface.index", "index = " + index);
            v_upload_web.post(new Runnable() {
                @Override
                public void run() {
                    showImageOrVideoDialog(index);
                }
            });
        }

        @JavascriptInterface
        public void setAudioUpload(String src, String index, String ox) {//音频上传
            LogUtil.d(SendDrawActivity.this, "setAudioUpload", "src = " + src + ", index = " + index + ", ox = " + ox);
            // A non-empty src means the slot already has audio, so it opens playback; otherwise a
            // new recording starts.
            if (!TextUtils.isEmpty(src)) {
                Intent intent = new Intent(SendDrawActivity.this, AudioPlayActivity.class);
                intent.putExtra("index", index);
                intent.putExtra("ox", ox);
                intent.putExtra("url", src);//本次点击的音频路径
                // Playback and recording share REQUEST_CODE_RECORD, so either result is sent to
                // audioUpload by the same branch.
                startActivityForResult(intent, REQUEST_CODE_RECORD);
            } else {
                Intent intent = new Intent(SendDrawActivity.this, RecordActivity.class);
                intent.putExtra("index", index);
                intent.putExtra("ox", ox);
                startActivityForResult(intent, REQUEST_CODE_RECORD);
            }
        }

        @JavascriptInterface
        public void viewStep(String url) {//预览图片或者视频
            LogUtil.d(SendDrawActivity.this, "viewStep", "url = " + url);
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // Chooses by suffix only: a URL ending in mp4 opens the video player, anything else
            // such as p.jpg opens the image preview.
            if (url.endsWith("mp4")) {
                Intent intent = new Intent(SendDrawActivity.this, VideoPlayActivity.class);
                intent.putExtra("videoPath", url);
                startActivity(intent);
            } else {
                Intent intent = new Intent(SendDrawActivity.this, ImagePreviewActivity.class);
                intent.putExtra("imageUrl", url);
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public void iSell() {
            v_upload_web.post(new Runnable() {
                @Override
                public void run() {
                    iSellOnUiThread();
                }
            });
        }

        private void iSellOnUiThread() {
            String isCard = GlobalInfoManager.getUserInfo(SendDrawActivity.this).getIscard();
            // Codes "3" and "4" count as verified, so the page is told iSell('1'); any other code,
            // including null, gets iSell('0').
            if (TextUtils.equals(isCard, "3") || TextUtils.equals(isCard, "4")) {//认证通过
                v_upload_web.loadUrl("javascript:iSell('1')");
            } else {//未认证
                v_upload_web.loadUrl("javascript:iSell('0')");
                final MaterialDialog dialog = new MaterialDialog(SendDrawActivity.this);
                dialog.setTitle("提示");
                dialog.setMessage("您尚未认证，认证之后才可以选择是否出售，是否去认证？");
                dialog.setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                }).setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Showing the auth dialog goes through the handler with what = 1, the only
                        // message it acts on.
                        dialog.dismiss();
                        //认证
                        handler.sendEmptyMessage(1);
                    }
                });
                dialog.show();
            }
        }

    }

    /**
     * Refreshes the stored user data from the server for the given id; on failure the stored copy
     * stays as it was.
     */
    private void updateUserInfo(String userid) {

        RequestParams requestParams = new RequestParams();
        requestParams.put("userid", userid);

        // The false flag and empty text go to ResponseHandler; onFinish is overridden as empty.
        AsyncHttpClientUtil.post(SendDrawActivity.this, "https://api.paintbook.example/AndroidApi/user.php?m=change", requestParams, new ResponseHandler(SendDrawActivity.this, false, "") {
            @Override
            public void onFinish() {

            }

            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {

                // The user object sits under the data key; a missing key throws JSONException, so
                // nothing is stored.
                JSONObject content = response.getJSONObject("data");
                Gson mGson = new Gson();
                LoginUserInfoDelegate mInfo = mGson.fromJson(content.toString(), LoginUserInfoDelegate.class);

                // Storing the result here is what lets isLogin and iSellOnUiThread see the new
                // token and verification code.
                GlobalInfoManager.updateUserInfo(SendDrawActivity.this, mInfo);

            }
        });

    }

    //申请认证
    private AuthDialogUtils authDialog;
    //弹出认证对话框
    private Handler handler = new Handler() {
        // Created on the main thread as a field, so with the no-argument constructor its messages
        // run on the UI thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 comes only from the confirm button in iSellOnUiThread.
            if (msg.what == 1) {
                authDialog.showDialog(100);
            }
        }
    };

}
