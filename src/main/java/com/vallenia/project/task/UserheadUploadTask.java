/*
 * Uploads a portrait image the same way as the ID-photo task, but to the portrait endpoint. The
 * bitmap is JPEG-compressed and Base64-encoded once, in the constructor, and start posts it with
 * the user id and type. A reply with errorCode "0" passes the data string to onSuccess. Any other
 * reply toasts errorMsg and calls onFailure, as do unparsable JSON and transport failures. Every
 * listener call is guarded against a null listener.
 */
package com.vallenia.project.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.LogUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.ByteArrayOutputStream;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UserheadUploadTask {


    /**
     * Encoded image text; null when the constructor got a null bitmap, which makes start stop at
     * its guard.
     */
    private String images;
    private String userid;
    private String type;
    private UpLoadListener listener;

    /**
     * All fields are fixed here, so calling start again re-sends the same encoded image and
     * parameters.
     */
    public UserheadUploadTask(Bitmap bitmap, String type, String userid, UpLoadListener listener) {
        this.userid = userid;
        this.type = type;
        this.listener = listener;
        this.images = getImageBase64(bitmap);
    }


    /**
     * JPEG at quality 40, then Base64 with the DEFAULT flag; the stream is created first but is
     * left unused when the bitmap is null.
     */
    private String getImageBase64(Bitmap bitmap) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (bitmap == null) {
            return null;
        }
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }


    public void start(final Context context) {
        // Empty or null image text shows a toast suggesting the user close some background apps
        // and retry, and returns without any listener call.
        if (TextUtils.isEmpty(images)) {
            Toast.makeText(context, "图片处理错误，尝试关停几个后台运行的App，再重试~", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams();
        params.put("images", images);
        params.put("userid", userid);
        params.put("type",type);
        // Logs the RequestParams object as a whole, which includes the encoded image text.
        LogUtil.d(context, "UserheaderUploadTask.start()", "params="+params);
        // Asynchronous post; results arrive later on the handler, not as a return value of start.
        AsyncHttpClientUtil.post(context, "https://img.paintapp.example/AndroidApi/upload_portrait.php", params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        if (listener != null) {
                            listener.onStart();
                        }

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String result) {
                        LogUtil.d(context, "UserheaderUploadTask.start()", "content=" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // A missing errorCode, data or errorMsg key makes getString throw,
                            // which is routed to onFailure by the catch below.
                            String errorCode = jsonObject.getString("errorCode");
                            if (errorCode.equals("0")) {
                                String url = jsonObject.getString("data");
                                if (listener != null) {
                                    listener.onSuccess(url);
                                }

                            } else {
                                String errorMsg = jsonObject.getString("errorMsg");
                                // The server's errorMsg is shown to the user before the listener
                                // hears onFailure.
                                Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                                if (listener != null) {
                                    listener.onFailure();
                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onFailure();
                            }
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String result, Throwable throwable) {
                        // Network errors and non-success statuses end here; result can be null and
                        // prints as the text null.
                        LogUtil.d(context, "UserheaderUploadTask.onFailure()", "content=" + result + ",throw=" + throwable.toString());
                        if (listener != null) {
                            listener.onFailure();
                        }
                    }
                });
    }


    /**
     * Listener contract: onStart when the request starts, then onSuccess with the returned string
     * or onFailure.
     */
    public interface UpLoadListener {
        void onSuccess(String url);

        void onFailure();

        void onStart();
    }
}
