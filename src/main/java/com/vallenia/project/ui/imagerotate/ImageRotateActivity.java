/*
 * Shows a remote image, lets the user turn it in 90-degree steps, uploads the turned copy and
 * hands its new URL back to the caller. initData reads the imageUrl, index and ox extras, shows
 * the image in a UrlPhotoView and downloads a second copy of the bitmap through getbitmap on a
 * background thread. Each rotate click writes the rotated bitmap to one JPEG file through
 * saveCropFile, and the static myCaptureFile keeps its path. The confirm button uploads that file,
 * or just finishes when there is none. A successful upload sets RESULT_OK with the new URL and the
 * original index and ox.
 */
package com.vallenia.project.ui.imagerotate;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.LogUtil;
import com.vallenia.project.util.PermissionChecker;
import com.vallenia.project.widget.UrlPhotoView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片旋转
 */
public class ImageRotateActivity extends BaseActivity {

    private RelativeLayout fl_container;
    private TextView ensureBtn;

    private Bitmap bitmap;
    private ImageView rotateBtn;
    private Bitmap rotateBitmap;
    /**
     * Cumulative angle in degrees: each rotate click adds 90, giving 90, 180, 270, 360, 450 and so
     * on, and the value is passed to rotate as it stands, never wrapped.
     */
    private int rotation;
    private ImageView ivBack;
    /**
     * ox and index come from the launching intent and are only echoed back in the result intent
     * after a successful upload.
     */
    private String ox;
    private String index;
    private PermissionChecker permissionChecker;
    /**
     * 图片重传次数
     */
    private int imageUploadRetryTimes = 0;

    @Override
    protected void beforeSentContentView() {

    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_image_rotate;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        fl_container = (RelativeLayout) findViewById(R.id.fl_container);
        ensureBtn = (TextView) findViewById(R.id.btn_ensure);
        rotateBtn = (ImageView) findViewById(R.id.btn_rotate);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        // myCaptureFile is static and outlives earlier instances of this activity; clearing it
        // keeps confirm from uploading a file an earlier instance saved, so confirm just finishes
        // until the user rotates.
        myCaptureFile = null;//刷新myCaptureFile

        //检查sdCrad权限
        permissionChecker = new PermissionChecker(this);
        // saveCropFile writes to external storage, so both storage permissions are requested, with
        // request code 0, when the checker reports them lacking.
        if (permissionChecker.isLackPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE")) {
            ActivityCompat.requestPermissions(this,
                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_EXTERNAL_STORAGE"}, 0);
        }
    }

    @Override
    protected void initToolbar() {
    }

    @Override
    protected void initData() {

        final String imageUrl = getIntent().getStringExtra("imageUrl");
        index = getIntent().getStringExtra("index");
        ox = getIntent().getStringExtra("ox");

        // With no imageUrl extra there is nothing to show or rotate, so the activity closes at
        // once.
        if (TextUtils.isEmpty(imageUrl)) {
            finish();
        } else {
            final UrlPhotoView photoView = new UrlPhotoView(this);
            photoView.setIsLongImage(false);
            photoView.setUrl(imageUrl);
            photoView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            fl_container.addView(photoView, 0);

            // getbitmap does blocking network I/O, so it runs off the main thread; until it
            // returns, bitmap stays null and rotate clicks only show a wait message, and if the
            // download fails it stays null for good.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    bitmap = getbitmap(imageUrl);
                }
            }).start();

            rotation = 0;

            rotateBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (bitmap != null) {
                        rotation += 90;
                        // The unchanged downloaded bitmap and the full cumulative angle are passed
                        // each time, so each result comes from the unrotated source, not from the
                        // previous rotateBitmap.
                        rotateBitmap = photoView.rotate(rotation, bitmap);
                    } else {
                        Toast.makeText(ImageRotateActivity.this, "正在获取图片中,请稍后再点击旋转...", Toast.LENGTH_SHORT).show();
                    }


                    // Each click overwrites the same crop.jpg with the latest rotated bitmap;
                    // before the first successful rotation rotateBitmap is null and nothing is
                    // saved.
                    if (rotateBitmap != null) {
                        saveCropFile(rotateBitmap);
                    }
                }
            });

            ensureBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null file means nothing was saved or the last save failed; finishing
                    // without setResult leaves the caller with Activity.RESULT_CANCELED.
                    if (null != myCaptureFile) {
                        uploadImage(myCaptureFile);
                    } else {
                        finish();
                    }
                }
            });
        }
    }

    @Override
    protected void initAction() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Downloads and decodes an image synchronously; returns null when the URL is malformed, the
     * request fails, the data cannot be decoded or decoding runs out of memory.
     */
    public static Bitmap getbitmap(String imageUri) {
        //显示网络上的图片
        String replaceUrl;
        // String.replace swaps every occurrence, so a path ending /watermark/a.jpg is fetched as
        // /images/a.jpg.
        if (imageUri.contains("watermark")) {
            replaceUrl = imageUri.replace("watermark", "images");
        } else {
            replaceUrl = imageUri;
        }
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            URL myFileUrl = new URL(replaceUrl);
            conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream and the connection are released on every path, including after an error.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * Shared by all instances: saveCropFile sets or clears it, the confirm button checks it and
     * upload retries read it.
     */
    private static File myCaptureFile;
    /**
     * Writes the bitmap as JPEG at quality 80 to crop.jpg under DCIM/MxPhoto on external storage,
     * replacing any earlier file.
     */
    public File saveCropFile(Bitmap cropTrueColorBitmap) {
        String fileRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/MxPhoto/";
        final File f = new File(fileRoot);
        if (!f.exists()) {
            // mkdir creates only the last directory level; if the folder still is not there,
            // opening the stream throws and the catch below handles it.
            f.mkdir();
        }
        myCaptureFile = new File(fileRoot + "crop.jpg");
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
            // compress reports failure by returning false rather than throwing, so it is turned
            // into an exception to share the catch path.
            if (!cropTrueColorBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos)) {
                throw new IOException("compress failed");
            }
        } catch (Exception e) {
            myCaptureFile = null;
            Toast.makeText(this, "保存图片失败,可能造成旋转不成功", Toast.LENGTH_SHORT).show();
        } finally {
            if (bos != null) {
                try {
                    // A failed flush or close also clears the path, because the file on disk may
                    // be incomplete even though compress succeeded.
                    bos.flush();
                } catch (IOException e) {
                    myCaptureFile = null;
                    e.printStackTrace();
                }
                try {
                    bos.close();
                } catch (IOException e) {
                    myCaptureFile = null;
                    e.printStackTrace();
                }
            }
        }
        // If writing failed, null is returned.
        return myCaptureFile;//返回myCaptureFile
    }

    /**
     * 上传图片
     */
    private void uploadImage(File file) {
        RequestParams params = new RequestParams();
        try {
            // If the file is missing, no request is sent.
            params.put("file", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            showShortToast("图片文件不存在,上传失败");
            return;
        }
        if (GlobalInfoManager.getUserInfo(this) != null) {
            // The user id is sent only when user info is available; the request goes out without
            // it otherwise.
            params.put("userid", GlobalInfoManager.getUserInfo(this).getUserid());
        }
        AsyncHttpClientUtil.addAndroidTokenToHeader(this);
        AsyncHttpClientUtil.post(this, "https://img.app.example/AndroidApi/upload_file.php", params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoadingIndicator("图片开始上传");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Any server reply resets the retry count, even one that carries an error code.
                imageUploadRetryTimes = 0;
                if (!TextUtils.isEmpty(responseString)) {
                    try {
                        JSONObject object = new JSONObject(responseString);
                        // errorCode "0" marks success, and data.images holds the uploaded image's
                        // new URL.
                        if (TextUtils.equals(object.getString("errorCode"), "0")) {
                            JSONObject data = object.getJSONObject("data");
                            String imageUrl = data.getString("images");
                            LogUtil.d(ImageRotateActivity.this, "uploadImage.onSuccess", "imageUrl=" + imageUrl);
                            showShortToast("图片上传成功");
                            // The launching intent is reused as the result, so its imageUrl extra
                            // is replaced by the uploaded URL while index and ox are put back
                            // unchanged.
                            Intent intent = getIntent();
                            intent.putExtra("index", index);
                            intent.putExtra("imageUrl", imageUrl);
                            intent.putExtra("ox", ox);
                            ImageRotateActivity.this.setResult(Activity.RESULT_OK, intent);
                            finish();

                        } else {
                            // For a non-zero errorCode the server's errorMsg is shown and the
                            // activity stays open, so the user can confirm again.
                            String errorMsg = object.getString("errorMsg");
                            showShortToast(errorMsg);
                        }
                    } catch (JSONException e) {
                        showShortToast("该图片文件似乎被破坏了...换张图片吧~");
                    }

                } else {
                    showShortToast("该图片文件似乎被破坏了...换张图片吧~,上传失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The count is per activity instance and starts again after a give-up. The first
                // and second failures retry; the third stops, so at most three attempts are made.
                // Retries upload myCaptureFile, not the file argument.
                imageUploadRetryTimes++;
                if (imageUploadRetryTimes >= 3) {
                    imageUploadRetryTimes = 0;
                    showShortToast("图片上传失败，请重新选择图片");
                    dismissLoadingIndicator();
                } else {
                    uploadImage(myCaptureFile);
                }
            }

            @Override
            public void onFinish() {
                // Runs after each attempt, so the indicator that onStart shows is dismissed each
                // time and shown again when a retry starts.
                dismissLoadingIndicator();
            }
        });
    }
}
