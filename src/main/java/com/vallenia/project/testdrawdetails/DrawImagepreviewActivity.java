/*
 * Shows the image from the "imageUrl" extra in a UrlPhotoView and, separately, downloads it as a
 * Bitmap on a background thread so onClick can save it to the gallery. The volatile bitmap field
 * is the one piece of state the download thread and the UI thread share. It stays null until the
 * download finishes, and stays null if the download fails.
 */
package com.vallenia.project.testdrawdetails;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.widget.UrlPhotoView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DrawImagepreviewActivity extends BaseActivity{
    private FrameLayout fl_container;
    private volatile Bitmap bitmap;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_draw_image_preview;
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        fl_container = findViewById(R.id.fl_container);
    }

    @Override
    protected void initData() {
        final String imageUrl = getIntent().getStringExtra("imageUrl");
        // With no URL there is nothing to show or save, so the screen closes.
        if (TextUtils.isEmpty(imageUrl)) {
            finish();
            return;
        }
        UrlPhotoView photoView = new UrlPhotoView(this);
        photoView.setIsLongImage(false);
        photoView.setUrl(imageUrl);
        photoView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Index 0 places the photo beneath any views the layout already put in the container.
        fl_container.addView(photoView,0);

        // getbitmap does blocking network I/O, so it runs off the main thread; the result is kept
        // only for saving.
        new Thread(new Runnable() {
            @Override
            public void run() {
                bitmap = getbitmap(imageUrl);
            }
        }).start();
    }

    @Override
    protected void initAction() {

    }

    @Override
    protected void beforeSentContentView() {

    }

    public void onClick(View view){
        // Null covers both a download still running and one that failed, so the user sees the same
        // retry message in either case.
        if (bitmap !=null) {
            SaveImageUtils.saveImageToGallery(this, bitmap, SaveImageUtils.ScannerType.MEDIA);//保存到本地
        } else {
            showShortToast("图片正在获取中,请稍候重新保存...");
        }
    }

    public static Bitmap getbitmap(String imageUri) {
        // 显示网络上的图片
        String replaceUrl;
        // Every occurrence of "watermark" in the URL becomes "images"; for example,
        // ".../watermark/a.jpg" is fetched as ".../images/a.jpg".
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
            conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream and the connection are released whether decoding succeeded or not.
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
}
