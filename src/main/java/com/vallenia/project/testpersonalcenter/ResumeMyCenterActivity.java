/*
 * Shows a user's resume page in a WebView, loaded from a URL built from the "id" intent extra, and
 * links the page to native UI through a JavaScript object named "androidJs". The page reports
 * whether a resume exists and whether a save worked, and those callbacks set the preview button's
 * label and the isResume/isFlag state. A button click then calls the page's saveModify function
 * with "modify" or "save". Chat requests from the page check login and certification before
 * opening chat or asking the user to get certified. Picking or capturing a photo leads to a crop
 * and an upload through onActivityResult request codes, and the uploaded image URL is handed back
 * to the page's portrait function.
 */
package com.vallenia.project.testpersonalcenter;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.task.UserheadUploadTask;
import com.vallenia.project.test.AuthDialogUtils;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.ui.chat.ChatActivity;
import com.vallenia.project.ui.common.PermissionsActivity;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.util.FileUtil;
import com.vallenia.project.util.LogUtil;
import com.vallenia.project.util.PermissionChecker;
import com.vallenia.project.widget.MaterialDialog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ResumeMyCenterActivity extends BaseActivity {

    private SwipeRefreshLayout srl;
    private ProgressBar progress;
    private TextView tv_preview;
    /**
     * save and modify are the literal arguments passed to the page's saveModify JavaScript
     * function from click().
     */
    private static final String save = "save";
    private static final String modify = "modify";
    /**
     * Id of the user whose resume is shown; it is appended to the resume URL and compared with the
     * logged-in user's id to decide whether the edit button is shown.
     */
    private String id;
    private WebView wv;
    private AuthDialogUtils authDialog;


    /**
     * 是否认证
     */
    private Handler handler = new Handler() {
        // The handler is created while the activity is being constructed on the main thread, so it
        // uses the main looper; chat() runs on the WebView's JavaScript bridge thread and sends
        // message 1 here so the auth dialog is shown on the UI thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                authDialog.alertAuthDialog("您尚未认证，认证后才可以聊天，是否去认证？", REQUEST_CODE_AUTH);
            }
        }
    };

    /**
     * isFlag true means the next button click with an existing resume switches the page into
     * modify mode; false means it saves. isResume holds the page's last isHaveResume report, and
     * isSuccess holds its last save result.
     */
    private boolean isFlag = true;
    private boolean isSuccess = false;
    private boolean isResume = false;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_resume_center;
    }

    @Override
    protected void initAction() {
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initUi(Bundle savedInstanceState) {
        id = getIntent().getStringExtra("id");
        srl = (SwipeRefreshLayout) findViewById(R.id.srl);
        progress = (ProgressBar) findViewById(R.id.progress);
        tv_preview = (TextView) findViewById(R.id.tv_preview);
        authDialog = new AuthDialogUtils(ResumeMyCenterActivity.this);

        LoginUserInfo info = GlobalInfoManager.getUserInfo(this);
        // The button shows only when someone is logged in and their id matches id; for another
        // user's resume, or when logged out, it stays hidden. TextUtils.equals also counts two
        // nulls as equal.
        if (info != null) {
            //当前登录userId == id 编辑   ，如果为别人的简历就屏蔽
            if (TextUtils.equals(info.getUserid(), id)) {
                tv_preview.setVisibility(View.VISIBLE);
            } else {
                tv_preview.setVisibility(View.GONE);
            }
        } else {
            tv_preview.setVisibility(View.GONE);
        }

        srl.setColorSchemeResources(R.color.colorAccent);
        wv = (WebView) findViewById(R.id.wv);
        //开启画廊简历加载数据的时候不让其下拉刷新
        srl.setEnabled(false);
    }

    @Override
    protected void initData() {
        initWebViewSettings();

        // The load is posted to the view's queue, so it runs on the main thread after setup
        // finishes; the settings and the androidJs interface are installed before it.
        wv.post(new Runnable() {
            @Override
            public void run() {
                Log.e("devlog","http:::"+"http://test-mall.example/u/newResume/" + id);
                wv.loadUrl("http://test-mall.example/u/newResume/" + id);
            }
        });
        authDialog.getAuthData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and sent to the confirm dialog, so the activity finishes only
        // through that dialog's "返回" button.
        boolean consumed = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showBackDialog();
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }

        return consumed;
    }

    private void showBackDialog() {
        final MaterialDialog dialog = new MaterialDialog(this);
        dialog.setTitle("离开")
                .setMessage("直接返回将会丢失当前填写的内容，是否返回?")
                .setNegativeButton("返回", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                }).setPositiveButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }

    /**
     * Must run before loadUrl, because the androidJs object only exists in pages loaded after
     * addJavascriptInterface is called.
     */
    private void initWebViewSettings() {

        wv.getSettings().setAllowFileAccess(true);

        //开启JS支持
        wv.getSettings().setJavaScriptEnabled(true);

        wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setAppCacheEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setDatabaseEnabled(true);
        wv.getSettings().setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        String ua = wv.getSettings().getUserAgentString();
        // String.replace swaps every "Android" token, e.g. "(Linux; Android 9)" becomes "(Linux;
        // ARTAPP_ADD 9)", so the page gets this marker instead of the platform name.
        String newUa = (ua.replace("Android", "ARTAPP_ADD"));
        wv.getSettings().setUserAgentString(newUa);

        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Values below 100 move the bar; at 100 it is hidden, and nothing here makes it
                // visible again, so later loads show no progress.
                if (newProgress != 100)
                    progress.setProgress(newProgress);
                else {
                    if (progress.getVisibility() == View.VISIBLE)
                        progress.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        wv.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Pull-to-refresh is disabled in initUi, so this only makes sure the spinner is
                // off once the page finishes.
                srl.setRefreshing(false);
            }
        });

        wv.addJavascriptInterface(new JSInterface(), "androidJs");
    }

    /**
     * The page calls these methods on the WebView's bridge thread, not the main thread, so UI
     * changes are posted to wv or sent through handler.
     */
    private class JSInterface {

        /**
         * 保存结果回调
         *
         * @param isSuccess true 成功  false 失败
         */
        @JavascriptInterface
        public void succeed(final boolean isSuccess) {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    //判断js中的isSuccess 的值
                    ResumeMyCenterActivity.this.isSuccess = isSuccess;
                    if (ResumeMyCenterActivity.this.isSuccess) {
                        isFlag = true;
                        tv_preview.setText("修改");
                    } else {
                        isFlag = false;
                        tv_preview.setText("发布");
                    }
                }
            });
        }

        /**
         * 是否有简历 true 有 false 没有
         */
        @JavascriptInterface
        public void isHaveResume(final boolean isResume) {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    // Only the label and isResume change here; isFlag keeps its value (true at
                    // start), so with a resume the first click sends 'modify'.
                    ResumeMyCenterActivity.this.isResume = isResume;
                    //如果 true 修改
                    if (isResume) tv_preview.setText("修改");
                    //如果 false 发布
                    else tv_preview.setText("发布");
                }
            });
        }

        /**
         * 跳转别人资料界面
         *
         * @param userId 别人的
         */
        @JavascriptInterface
        public void showOther(String userId) {
            // Opens the profile screen for the page-supplied id under the extra "id".
            Intent intent = new Intent(ResumeMyCenterActivity.this, UserDetailActivity.class);
            intent.putExtra("id", userId);
            startActivity(intent);
        }

        @JavascriptInterface
        public void chat(String userId, String userName, String iscard) {
            LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(ResumeMyCenterActivity.this);
            //没有登录跳转到登录界面
            if (userInfo == null) {
                startActivity(new Intent(ResumeMyCenterActivity.this, LoginActivity.class));
            } else {
                String userIscard = userInfo.getIscard();
                //自己是否是认证状态
                boolean uIsSelfCard = TextUtils.equals(userIscard, "3") || TextUtils.equals(userIscard, "4");
                //其他人是否是认证状态
                boolean uIsTargetCard = TextUtils.equals(iscard, "3") || TextUtils.equals(iscard, "4");
                if (uIsSelfCard || uIsTargetCard) {
                    //目标和自己相同就让其重新选
                    if (TextUtils.equals(userInfo.getUserid(), userId))
                        new AlertDialog.Builder(ResumeMyCenterActivity.this)
                                .setMessage("不能和自己聊天！").show();
                    else {
                        // ChatActivity receives the target as tUserid and tUsername.
                        Intent intent = new Intent(ResumeMyCenterActivity.this, ChatActivity.class);
                        intent.putExtra("tUserid", userId);
                        intent.putExtra("tUsername", userName);
                        startActivity(intent);
                    }
                } else {
                    //都没有认证
                    handler.sendEmptyMessage(1);
                }
            }
        }
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                showBackDialog();
                break;
            case R.id.tv_preview:
                // With a resume and isFlag true, the click switches the label to "发布", clears
                // isFlag and asks the page to enter modify mode. Another click with isFlag false
                // calls saveModify('save'), and the page's succeed() callback then sets the label
                // and flag. Without a resume, every click saves.
                if (isResume) {//有简历
                    if (isFlag) {
                        isFlag = false;
                        tv_preview.setText("发布");
                        wv.loadUrl("javascript:saveModify('" + modify + "')");
                    } else {
                        wv.loadUrl("javascript:saveModify('" + save + "')");
                    }
                } else {//无简历
                    tv_preview.setText("发布");
                    wv.loadUrl("javascript:saveModify('" + save + "')");
                }
                break;
        }
    }

    /**
     * Each option closes the dialog first and then starts the album or camera flow.
     */
    private void showImageSelectDialog() {
        final MaterialDialog dialog = new MaterialDialog(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_selectimage, null);
        view.findViewById(R.id.tv_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                openAlbum();
            }
        });
        view.findViewById(R.id.tv_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                openCamera();
            }
        });
        dialog.setTitle("选择图片")
                .setContentView(view)
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    private void openAlbum() {
        PermissionChecker checker = new PermissionChecker(this);
        boolean isLackPermission = checker.isLackPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // When the permission is missing, only the permission screen is launched under
        // REQUEST_PERMISSION_CODE; the picker is not opened in this call.
        if (isLackPermission) {
            PermissionsActivity.startActivityForResult(this,
                    "读取手机文件",
                    REQUEST_PERMISSION_CODE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            );
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, REQUESTCODE_ABLUM);
        }
    }


    private void openCamera() {
        PermissionChecker checker = new PermissionChecker(this);
        boolean isLackPermission = checker.isLackPermissions(Manifest.permission.CAMERA);
        if (isLackPermission) {
            PermissionsActivity.startActivityForResult(this,
                    "照相机",
                    REQUEST_PERMISSION_CODE,
                    Manifest.permission.CAMERA
            );
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the full image to the fixed imageUri file, so the capture result
            // is read from that file rather than from the returned intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, REQUESTCODE_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; cancelled pickers, camera and crops fall through
        // silently.
        if (resultCode == Activity.RESULT_OK) {
            LoginUserInfo info;
            switch (requestCode) {
                case REQUESTCODE_ABLUM:
                    //选取照片进行裁剪
                    if (data.getData() != null) {
                        // Album and camera results both go to a 400×400 crop, whose output goes to
                        // a fresh cropUri.
                        cropImageUri(data.getData(), 400, 400);
                    }
                    break;
                case REQUESTCODE_CAPTURE:
                    //拍照完毕后进行裁剪
                    cropImageUri(imageUri, 400, 400);
                    break;
                case REQUESTCODE_CROP:
                    //上传裁剪后的图片到服务器
                    if (cropUri != null) {
                        // cropUri was set by getCropUri when the crop intent was built; it is
                        // decoded here and uploaded with the type FileUtil reports.
                        uploadImage(decodeUriAsBitmap(cropUri), FileUtil.getImageType(this, cropUri));
                    }
                    break;
                case REQUEST_CODE_AUTH:
                    //重新获取用户信息
                    info = GlobalInfoManager.getUserInfo(this);
                    if (info != null) {
                        authDialog.updateUserInfo(ResumeMyCenterActivity.this, info.getUserid());
                    }
                    break;
                default:
                    break;
            }
        }
    }


    private void uploadImage(Bitmap bitmap, String suffix) {
        // Uploads under the logged-in user's id; on success the returned URL is passed to the
        // page's portrait() function, while start and failure do nothing.
        new UserheadUploadTask(bitmap, suffix, GlobalInfoManager.getUserInfo(this).getUserid(), new UserheadUploadTask.UpLoadListener() {
            @Override
            public void onSuccess(String url) {
                //调用Js返回图片
                wv.loadUrl("javascript:portrait('" + url + "')");
            }

            @Override
            public void onFailure() {
            }

            @Override
            public void onStart() {
            }
        }).start(this);
    }

    /**
     * 根据uri解析成bitmap
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        // Returns null when the uri cannot be opened, and BitmapFactory also yields null for
        // undecodable data; the stream is closed in finally in every case.
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Asks a crop activity for a 1:1 PNG of outputX×outputY. The output is written to the uri from
     * getCropUri and return-data is false, so the REQUESTCODE_CROP case reads cropUri instead of
     * intent extras.
     */
    private void cropImageUri(Uri uri, int outputX, int outputY) {
        LogUtil.d(ResumeMyCenterActivity.this, "cropImageUri", "uri = " + uri);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getCropUri());
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, REQUESTCODE_CROP);

    }

    private Uri getCropUri() {
        String cropPicName = "user_head_crop_" + String.valueOf(System.currentTimeMillis()) + ".png";
        cropUri = Uri.parse(IMAGE_FILE_LOCATION.replace("image_userhead_camera.jpg", cropPicName));
        return cropUri;
    }

    @Override
    protected void onDestroy() {
        //清除本地缓存
        FileUtil.deleteUserHeadDicFiles();
        super.onDestroy();
    }


    @Override
    protected void initToolbar() {

    }

    /**
     * Request codes matched in onActivityResult: 1 capture, 2 album, 3 crop, and 100 for the
     * permission screen and the auth flow.
     */
    private final int REQUEST_PERMISSION_CODE = 100;
    private static final int REQUEST_CODE_AUTH = 100;
    private final int REQUESTCODE_CAPTURE = 1;
    private final int REQUESTCODE_ABLUM = 2;
    private final int REQUESTCODE_CROP = 3;

    /**
     * Fixed camera output path. It is also the template for crop file names, so getCropUri only
     * works while it ends in "image_userhead_camera.jpg".
     */
    private static final String IMAGE_FILE_LOCATION = "file:///sdcard/mtx/images/image_userhead_camera.jpg";
    private Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);
    /**
     * Set each time a crop intent is built, and read when the crop result arrives.
     */
    private Uri cropUri;


}
