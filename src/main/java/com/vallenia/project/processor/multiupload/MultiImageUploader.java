/*
 * Posts image files as multipart requests through one AsyncHttpClient running on a three-thread
 * pool, and tracks a batch with two counters. taskNum rises when a request starts or its file is
 * missing, unless isUploadAgain is set, and falls only on a response whose errorCode is "0";
 * failures leave it raised, so only a direct decreaseTaskNum call lowers it for them. Each success
 * raises successTaskNum and reports the count to the UploadProgressListener, which gets onFinish
 * when taskNum returns to zero.
 */
package com.vallenia.project.processor.multiupload;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiImageUploader {

    // 线程池里最大线程数量
    private final int THREAD_POOL_SIZE = 3;

    // 线程池
    private ExecutorService threadPool = Executors.newFixedThreadPool(THREAD_POOL_SIZE);

    // 线程任务数计数器
    private volatile AtomicInteger taskNum = new AtomicInteger();

    // 锁 for taskNum
    private final Object taskNumLock = new Object();

    // 任务成功个数
    private volatile AtomicInteger successTaskNum = new AtomicInteger();

    private AsyncHttpClient httpClient;

    private UploadProgressListener uploadProgressListener;

    /**
     * Requests run on threadPool, so at most three uploads are in flight at once and later ones
     * wait in the pool's queue.
     */
    public MultiImageUploader() {
        httpClient = new AsyncHttpClient();
        httpClient.setThreadPool(threadPool);
    }

    /**
     * Replaces the client's whole cookie store with one holding only this token; an empty or null
     * token leaves the previous store, including any earlier token, in place.
     */
    private void addAndroidTokenToHeader(String androidToken) {
        if (TextUtils.isEmpty(androidToken)) {
            return;
        }
        // 把androidToken放到cookie里
        BasicClientCookie cookie = new BasicClientCookie("androidToken", androidToken);
        cookie.setVersion(1);
        cookie.setDomain(".paintshare.example");
        cookie.setPath("/");
        BasicCookieStore myCookieStore = new BasicCookieStore();
        myCookieStore.addCookie(cookie);
        httpClient.setCookieStore(myCookieStore);
    }

    /**
     * With isUploadAgain true the upload is not added to taskNum, so repeating an upload that was
     * already counted does not raise the count twice.
     */
    public void uploadImage(final boolean isUploadAgain, final String path, final String userid, final String androidToken, final ImageUploadListener listener) {
        RequestParams params = new RequestParams();
        try {
            File imgFile = new File(path);
            params.put("file", imgFile);
        } catch (FileNotFoundException e) {
            // A missing file is logged and reported as a failure, counted like a started upload
            // so that giving it up releases it. No request is sent.
            e.printStackTrace();
            if (!isUploadAgain) {
                increaseTaskNum();
            }
            if (listener != null) {
                listener.onFailure(path, userid, androidToken);
            }
            return;
        }
        if (userid != null) {
            params.put("userid", userid);
        }
        addAndroidTokenToHeader(androidToken);
        httpClient.post("https://img.paintshare.example/AndroidApi/upload_file.php", params, new TextHttpResponseHandler() {

            @Override
            public void onStart() {
                if (!isUploadAgain) {
                    // 加1个任务
                    increaseTaskNum();
                }
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                if (listener == null) {
                    return;
                }
                // Percentage with two decimals: 1000 of 3000 bytes gives 33.333…, times 100 rounds
                // to 3333, so progressStr is "33.33%" and the int passed on is 33.
                float progress = Math.round(bytesWritten * 100.0f / totalSize * 100) / 100.0f;
                CharSequence progressStr = TextUtils.concat(String.valueOf(progress), "%");
                CharSequence totleSizeStr;
                // Sizes use decimal units: 999999 bytes shows as "999KB" through integer division,
                // while 2500000 bytes rounds to two decimals and shows as "2.5M".
                if (totalSize < 1000000) {
                    totleSizeStr = TextUtils.concat(String.valueOf(totalSize / 1000), "KB");
                } else {
                    float totleSizeM = Math.round((totalSize / 1000000.0f) * 100.0f) / 100.0f;
                    totleSizeStr = TextUtils.concat(String.valueOf(totleSizeM), "M");
                }
                listener.onProgress((int)progress, progressStr, totleSizeStr);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Without a listener, the response is still checked so that taskNum drops on success.
                // An empty body counts as failure even though the HTTP status was a success.
                if (TextUtils.isEmpty(responseString)) {
                    if (listener != null) {
                        listener.onFailure(path, userid, androidToken);
                    }
                    return;
                }
                try {
                    JSONObject response = new JSONObject(responseString);
                    String errorCode = response.getString("errorCode");
                    // Any other errorCode, or a missing data or images key caught as
                    // JSONException, reports failure and leaves taskNum unchanged.
                    if (TextUtils.equals(errorCode, "0")) {
                        JSONObject data = response.getJSONObject("data");
                        String images = data.getString("images");
                        if (listener != null) {
                            listener.onSuccess(images);
                        }
                        // 成功的任务数加1
                        countSuccessTaskNum();
                        // 任务数少1
                        decreaseTaskNum(false);
                    } else {
                        if (listener != null) {
                            listener.onFailure(path, userid, androidToken);
                        }
                    }
                } catch (JSONException e) {
                    if (listener != null) {
                        listener.onFailure(path, userid, androidToken);
                    }
                }
            }

            // Network errors and non-2xx statuses only notify the listener; taskNum stays raised.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (listener != null) {
                    listener.onFailure(path, userid, androidToken);
                }
            }

        });
    }

    /**
     * With isSuccess true it also counts a success. onFinish fires only when this decrement lands
     * exactly on zero.
     */
    public void decreaseTaskNum(boolean isSuccess) {
        synchronized (taskNumLock) {
            int num = taskNum.decrementAndGet();
            if (isSuccess) {
                countSuccessTaskNum();
            }
            if (num == 0 && uploadProgressListener != null) {
                uploadProgressListener.onFinish();
            }
        }
    }

    /**
     * Synchronized on the instance, a monitor separate from taskNumLock; decreaseTaskNum calls it
     * while already holding taskNumLock.
     */
    synchronized void countSuccessTaskNum() {
        int num = successTaskNum.incrementAndGet();
        if (uploadProgressListener != null) {
            uploadProgressListener.onProgress(num);
        }
    }

    private void increaseTaskNum() {
        synchronized (taskNumLock) {
            taskNum.incrementAndGet();
        }
    }

    public void setUploadFinishListener(UploadProgressListener uploadProgressListener) {
        this.uploadProgressListener = uploadProgressListener;
    }

    /**
     * Passing true also interrupts requests already running; neither counter is reset.
     */
    public void cancelAllUploadTask() {
        httpClient.cancelAllRequests(true);
    }

}
