/*
 * Shows one user's resume as a web page in a WebView, addressed by the id passed in the intent.
 * The page calls back through the androidJs bridge. It reports whether a resume exists or was
 * saved, which sets the tv_preview label and flags, and it can ask to open a user's detail screen
 * or a chat. Tapping tv_preview calls the page's saveModify function with modify or save. A
 * separate chain picks or shoots a photo, crops it to 400 by 400, uploads it and passes the
 * returned portrait to the page.
 */
package com.vallenia.project.testpersonalcenter;

import android.Manifest;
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

/**
 * 简历中心
 */
public class ResumeCenterActivity extends BaseActivity {

    private SwipeRefreshLayout srl;
    private WebView wv;
    private String id;
    private AuthDialogUtils authDialog;
    private ProgressBar progress;
    private static final int REQUEST_CODE_AUTH = 100;
    /**
     * Created on the main thread, so it handles messages on the main looper. Bridge calls, which
     * arrive on another thread, send message 1 here to show the auth dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    authDialog.alertAuthDialog("您尚未认证，认证后才可以聊天，是否去认证？", REQUEST_CODE_AUTH);
                    break;
            }
        }
    };
    private TextView tv_preview;
    /**
     * While a resume exists, true means the next tap on tv_preview sends modify and false means it
     * sends save.
     */
    private boolean isFlag = true;
    private static final String modify="modify";
    private static final String save="save";
    /**
     * Last value the page passed to succeed; isFlag is set to match it.
     */
    private boolean isSuccess=false;
    /**
     * Whether the page reported an existing resume; without one, every tap sends save.
     */
    private boolean isResume=false;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_resume_center;
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        id = getIntent().getStringExtra("id");
        srl = (SwipeRefreshLayout) findViewById(R.id.srl);
        progress = (ProgressBar) findViewById(R.id.progress);
        tv_preview = (TextView) findViewById(R.id.tv_preview);
        authDialog = new AuthDialogUtils(this);
        LoginUserInfo userData = GlobalInfoManager.getUserInfo(this);
        if (userData != null) {
            // Only the resume's owner sees tv_preview. It stays hidden when nobody is logged in or
            // the ids differ, and TextUtils.equals also covers a null id.
            if (TextUtils.equals(userData.getUserid(), id)) {
                tv_preview.setVisibility(View.VISIBLE);
            } else {
                tv_preview.setVisibility(View.GONE);
            }
        } else {
            tv_preview.setVisibility(View.GONE);
        }
        srl.setColorSchemeResources(R.color.colorAccent);
        wv = (WebView) findViewById(R.id.wv);
        // Pull-to-refresh is disabled; onPageFinished still stops the spinner if it is showing.
        srl.setEnabled(false);
    }

    @Override
    protected void initData() {
        initWebViewSettings();
        // Queued with post, so the page loads on a later main-thread pass, after initData has
        // returned and the settings and bridge are in place.
        wv.post(new Runnable() {
            @Override
            public void run() {
                wv.loadUrl("https://test-web.app-service.example/u/newResume/" + id);
            }
        });
        authDialog.getAuthData();
    }

    private void initWebViewSettings() {
        WebSettings webSettings = wv.getSettings();
        webSettings.setAllowFileAccess(true);
        // JavaScript is needed for the androidJs bridge and for the saveModify and portrait calls;
        // DOM storage, database and app cache let the page keep its own state.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setAppCacheEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setDatabaseEnabled(true);
        // 不让图片阻塞线程
        wv.getSettings().setBlockNetworkImage(false);

        // From API 21 the WebView blocks mixed content by default; compatibility mode lets an
        // https page load some http resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
		String agent = wv.getSettings().getUserAgentString();
		// String.replace changes every occurrence, so a user agent containing "Linux; Android 9"
		// becomes "Linux; APPCLIENT_ADD 9" and the page sees that token instead.
		agent = agent.replace("Android", "APPCLIENT_ADD");
		wv.getSettings().setUserAgentString(agent);

        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Below 100 the bar follows the load. At 100 it is hidden, and since nothing here
                // shows it again, it stays hidden for later loads.
                if (newProgress != 100) {
                    progress.setProgress(newProgress);
                } else if (progress.getVisibility() == View.VISIBLE) {
                    progress.setVisibility(View.GONE);
                }

                super.onProgressChanged(view, newProgress);
            }
        });

        wv.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                srl.setRefreshing(false);


            }
        });
        // Exposed to the page as window.androidJs; only methods marked @JavascriptInterface can be
        // called from it.
        wv.addJavascriptInterface(new JSInterface(), "androidJs");
    }

    /**
     * These methods run on a WebView thread rather than the main thread, which is why view changes
     * are posted to wv.
     */
    private class JSInterface {
        @JavascriptInterface
        public void succeed(final boolean success) {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    // success true sets the label to 修改 (modify) and makes the next tap send
                    // modify. False sets 发布 (publish) and makes the next tap send save.
                    isSuccess = success;
                    if (isSuccess){
                        isFlag=true;
                        tv_preview.setText("修改");
                    }else {
                        isFlag=false;
                        tv_preview.setText("发布");

                    }
                }
            });
        }

        @JavascriptInterface
        public void isHaveResume(final boolean isHaveResume) {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    // Sets only the label and leaves isFlag as it was: with a resume the label
                    // reads modify, otherwise publish.
                    isResume = isHaveResume;
                    if (isResume) {
                        tv_preview.setText("修改");
                    }else {
                        tv_preview.setText("发布");
                    }
                }
            });
        }

        @JavascriptInterface
        public void showOther(String userId) {
            Intent intent = new Intent(ResumeCenterActivity.this, UserDetailActivity.class);
            intent.putExtra("id", userId);
            startActivity(intent);
        }

        /**
         * Chat needs a login, and then either side's iscard must be 3 or 4. Otherwise the auth
         * dialog is shown through handler message 1 with REQUEST_CODE_AUTH, and that result
         * refreshes the user info in onActivityResult.
         */
        @JavascriptInterface
        public void chat(String tUserid, String tUsername,String tIscard) {
            LoginUserInfo loginData = GlobalInfoManager.getUserInfo(ResumeCenterActivity.this);
            if (null == loginData) {
                startActivity(new Intent(ResumeCenterActivity.this, LoginActivity.class));
            } else {
                if (TextUtils.equals(loginData.getIscard(), "3") || TextUtils.equals(loginData.getIscard(), "4") || TextUtils.equals(tIscard, "3") || TextUtils.equals(tIscard, "4")) {
                    // Even when the iscard test passes, chatting with one's own id only shows a
                    // message.
                    if (TextUtils.equals(loginData.getUserid(), tUserid)) {
                        new AlertDialog.Builder(ResumeCenterActivity.this)
                                .setMessage("不能和自己聊天！")
                                .show();
                    } else {
                        startActivity(new Intent(ResumeCenterActivity.this, ChatActivity.class)
                                .putExtra("tUserid", tUserid).putExtra("tUsername", tUsername));

                    }
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        }

    }

    @Override
    protected void initAction() {

    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // With a resume and isFlag true, a tap sends modify and switches the label to publish,
            // and the next tap sends save. For example: label 修改, tap sends modify and shows 发布,
            // tap sends save. isFlag returns to true only when the page calls succeed(true).
            // Without a resume, every tap sends save.
            case R.id.tv_preview:
                if(isResume){
                    if (isFlag) {
                        isFlag=false;
                        tv_preview.setText("发布");
                        wv.loadUrl("javascript:saveModify('"+modify+"')");
                    } else {
                        wv.loadUrl("javascript:saveModify('"+save+"')");
                    }
                }else {
                    tv_preview.setText("发布");
                    wv.loadUrl("javascript:saveModify('"+save+"')");

                }

                break;
        }
    }


    private final int REQUEST_PERMISSION_CODE = 100;
    private final int REQUESTCODE_CAPTURE = 1;
    private final int REQUESTCODE_ABLUM = 2;
    private final int REQUESTCODE_CROP = 3;//裁剪
    /**
     * IMAGE_FILE_LOCATION is a compile-time constant, so this initializer can use it before its
     * declaration. Every camera capture targets this same file.
     */
    private Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);        //指定路径
    private final static String IMAGE_FILE_LOCATION = "file:///sdcard/mtx/images/image_userhead_camera.jpg";
    /**
     * Output file of the latest crop; getCropUri sets it when the crop starts, and
     * onActivityResult reads it when the crop returns.
     */
    private Uri cropUri;


    /**
     * Both the album and camera choices dismiss the dialog first, then start their own flow.
     */
    private void showImageSelectDialog() {
        final MaterialDialog dialog = new MaterialDialog(this);
        View mContent = this.getLayoutInflater().inflate(R.layout.dialog_selectimage, null);
        mContent.findViewById(R.id.tv_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // 选择相册图片
                openAlbum();
            }
        });

        mContent.findViewById(R.id.tv_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // 拍照
                openCamera();
            }
        });

        dialog.setTitle("选择图片");
        dialog.setContentView(mContent);
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * 打开相册
     */
    private void openAlbum() {
        // Without the permission this only launches the permission screen; the picker is not
        // opened in the same call.
        if (new PermissionChecker(this).isLackPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PermissionsActivity.startActivityForResult(this, "读取手机文件", REQUEST_PERMISSION_CODE, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            Intent i = new Intent(
                    Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, REQUESTCODE_ABLUM);
        }
    }

    /**
     * 打开照相机
     */
    private void openCamera() {
        if (new PermissionChecker(this).isLackPermissions(Manifest.permission.CAMERA)) {
            PermissionsActivity.startActivityForResult(this, "照相机", REQUEST_PERMISSION_CODE, Manifest.permission.CAMERA);
        } else {
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);         //指定路径
            startActivityForResult(captureIntent, REQUESTCODE_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored at every step of the chain.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            // Capture and album both feed cropImageUri at 400 by 400. The camera result is read
            // back from imageUri, where EXTRA_OUTPUT told the camera to write.
            case REQUESTCODE_CAPTURE: // 拍照
                cropImageUri(imageUri, 400, 400);   // 开始裁剪
                break;

            case REQUESTCODE_ABLUM:
                if (data.getData() != null) {
                    cropImageUri(data.getData(), 400, 400);   // 开始裁剪
                }
                break;
            case REQUESTCODE_CROP:
                // cropUri comes from getCropUri; decoding and type detection both read that file
                // before the upload.
                if (cropUri != null) {
                    Bitmap bmp = decodeUriAsBitmap(cropUri);
                    String imageType = FileUtil.getImageType(this, cropUri);
                    uploadImage(bmp, imageType);
                }
                break;
            case REQUEST_CODE_AUTH:
                //认证页面返回
                LoginUserInfo userData = GlobalInfoManager.getUserInfo(this);
                if (userData != null) {
                    authDialog.updateUserInfo(this, userData.getUserid());
                }
                break;
        }


    }

    /**
     * 上传图片
     *
     * @param bmp       图片体
     * @param imageType 图片类型
     */
    private void uploadImage(Bitmap bmp, String imageType) {
        // On success the new portrait is passed to the page's portrait function as a single-quoted
        // string argument; start and failure do nothing here.
        new UserheadUploadTask(bmp, imageType, GlobalInfoManager.getUserInfo(this).getUserid(), new UserheadUploadTask.UpLoadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String portrait) {
                wv.loadUrl("javascript:portrait('" + portrait + "')");
            }

            @Override
            public void onFailure() {
            }
        }).start(this);
    }

    /**
     * Returns null when the file cannot be opened or BitmapFactory cannot decode it. The finally
     * block closes the stream in every case.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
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

    // 裁剪图片
    private void cropImageUri(Uri orgUri, int outputX, int outputY) {
        LogUtil.d(this, "cropImageUri", "uri = " + orgUri);
        // Uses the system crop action with a 1:1 aspect, the given output size and PNG output.
        // return-data false sends the result to the file from getCropUri instead of the result
        // intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(orgUri, "image/*");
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

    /**
     * 获取裁剪后的文件保存路径
     */
    private Uri getCropUri() {
        // The time stamp gives each crop its own name, user_head_crop_<millis>.png. The Uri is
        // also stored in cropUri for onActivityResult.
        long time = System.currentTimeMillis();
        String fileName = "user_head_crop_" + time + ".png";
        cropUri = Uri.parse("file:///sdcard/mtx/images/" + fileName);
        return cropUri;
    }

    @Override
    protected void onDestroy() {
        // 删除临时文件
        FileUtil.deleteUserHeadDicFiles();
        super.onDestroy();
    }


}
