package com.vallenia.project.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录音上传：sends the sound file to the app's file upload API (NetWorkUtil.IMAGE_UPLOAD, the
 * same "file" + "userid" form the image and video cover uploads use) and hands back the url the
 * server answers in data.images. Callbacks may come on any thread.
 */
public class OssRecordUploader {

    private static volatile OssRecordUploader instance;

    private final AsyncHttpClient httpClient = new AsyncHttpClient();

    private Context context;

    private UpLoadListener listener;

    private OssRecordUploader() {
    }

    public static OssRecordUploader getInstance() {
        if (instance == null) {
            synchronized (OssRecordUploader.class) {
                if (instance == null) {
                    instance = new OssRecordUploader();
                }
            }
        }
        return instance;
    }

    /**
     * Sets who the next upload reports to; the last call wins.
     */
    public OssRecordUploader build(Context context, UpLoadListener listener) {
        this.context = context;
        this.listener = listener;
        return this;
    }

    public void upload(String recordPath) {
        final UpLoadListener l = listener;
        RequestParams params = new RequestParams();
        try {
            params.put("file", new File(recordPath));
        } catch (FileNotFoundException e) {
            LogUtil.d(context, "OssRecordUploader.upload", "file not found: " + recordPath);
            l.failure();
            return;
        }
        LoginUserInfo user = GlobalInfoManager.getUserInfo(context);
        if (user != null) {
            params.put("userid", user.getUserid());
            if (!TextUtils.isEmpty(user.getAndroidtoken())) {
                BasicClientCookie cookie = new BasicClientCookie("androidToken", user.getAndroidtoken());
                cookie.setVersion(1);
                cookie.setDomain(Uri.parse(NetWorkUtil.IMAGE_UPLOAD).getHost());
                cookie.setPath("/");
                BasicCookieStore cookieStore = new BasicCookieStore();
                cookieStore.addCookie(cookie);
                httpClient.setCookieStore(cookieStore);
            }
        }
        httpClient.post(NetWorkUtil.IMAGE_UPLOAD, params, new TextHttpResponseHandler() {
            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                if (totalSize <= 0) {
                    return;
                }
                // Two decimals, e.g. "33.33%".
                float progress = Math.round(bytesWritten * 100.0f / totalSize * 100) / 100.0f;
                l.progress(TextUtils.concat(String.valueOf(progress), "%").toString());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (TextUtils.isEmpty(responseString)) {
                    l.failure();
                    return;
                }
                try {
                    JSONObject response = new JSONObject(responseString);
                    if (TextUtils.equals(response.getString("errorCode"), "0")) {
                        l.success(response.getJSONObject("data").getString("images"));
                    } else {
                        l.failure();
                    }
                } catch (JSONException e) {
                    l.failure();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                l.failure();
            }
        });
    }

    public interface UpLoadListener {

        void success(String recordUrl);

        /**
         * @param progress 已上传的百分比，如 "45.5%"
         */
        void progress(String progress);

        void failure();
    }

}
