/*
 * Converts a recorded .amr file to .mp3 with FFmpeg on API 23 and above, uploads the result
 * through OssRecordUploader, and hands the returned URL back to the calling activity. Uploader
 * callbacks become Handler messages, so toasts, the loading indicator and setResult plus finish
 * run on the handler's looper thread. Each process call overwrites the activity and record fields
 * held by the singleton, so they describe only the latest request. On success the activity's own
 * intent is returned with recordUrl, recordTime, index and ox extras and the activity closes.
 */
package com.vallenia.project.processor.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.decoder.FFMChange;
import com.vallenia.project.util.LogUtil;
import com.vallenia.project.util.OssRecordUploader;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

public class RecordUploadProcessor {

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile RecordUploadProcessor instance;

    private BaseActivity activity;

    private String srcPath;

    private String destPath;

    private String recordTime;

    private String index;

    private String ox;

    /**
     * Message codes; they only need to differ from each other within this handler.
     */
    private final int MSG_WHAT_AUDIO_UPLOAD_SUCCESS = 100;

    private final int MSG_WHAT_AUDIO_UPLOAD_PROGRESS = 101;

    private final int MSG_WHAT_AUDIO_UPLOAD_FAILURE = 102;

    /**
     * 上传音频文件的handler
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_WHAT_AUDIO_UPLOAD_SUCCESS) {
                activity.showShortToast("录音上传成功");
                activity.dismissLoadingIndicator();
                // The URL comes from the message; the other extras are read from fields at
                // handling time, so a newer process call would change them.
                Bundle bundle = msg.getData();
                Intent intent = activity.getIntent();
                intent.putExtra("recordUrl", bundle.getString("recordUrl"));
                intent.putExtra("recordTime", recordTime);
                intent.putExtra("index", index);
                intent.putExtra("ox", ox);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else if (msg.what == MSG_WHAT_AUDIO_UPLOAD_PROGRESS) {
                String progress = (String) msg.obj;
                // Empty or null progress strings are skipped and the indicator keeps its last
                // text.
                if (!TextUtils.isEmpty(progress)) {
                    activity.showLoadingIndicator(TextUtils.concat("录音已上传 ", progress).toString());
                }
            } else if (msg.what == MSG_WHAT_AUDIO_UPLOAD_FAILURE) {
                activity.showShortToast("录音上传失败...请重试");
                activity.dismissLoadingIndicator();
            }
        }

    };

    private RecordUploadProcessor() {

    }

    public static RecordUploadProcessor getInstance() {
        if (instance == null) {
            synchronized (RecordUploadProcessor.class) {
                if (instance == null) {
                    instance = new RecordUploadProcessor();
                }
            }
        }
        return instance;
    }

    /**
     * srcPath must not be null. Every ".amr" in it becomes ".mp3", so /rec/a.amr gives /rec/a.mp3;
     * a path without ".amr" makes destPath equal srcPath.
     */
    public void process(BaseActivity activity, String srcPath, String recordTime, String index, String ox) {
        this.activity = activity;
        this.srcPath = srcPath;
        this.recordTime = recordTime;
        this.index = index;
        this.ox = ox;
        this.destPath = this.srcPath.replace(".amr", ".mp3");
        // Build.VERSION_CODES.M即api 23，安卓6.0
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            uploadRecord();
        } else {
            // Upload starts only from the conversion's onSuccess, so a failed conversion sends
            // nothing.
            formatChange(srcPath, destPath);
        }
    }

    private void formatChange(String srcPath, String destPath) {
        FFMChange change = null;
        try {
            change = new FFMChange(activity);
            change.changeFormat(srcPath, destPath, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                    activity.showLoadingIndicator("录音格式转换中...");
                }
                @Override
                public void onSuccess(String message) {
                    activity.showLoadingIndicator("录音格式转换成功");
                    uploadRecord();
                }
                @Override
                public void onFailure(String message) {
                    activity.showShortToast("录音格式转换失败，请重试");
                    activity.dismissLoadingIndicator();
                }
                @Override
                public void onProgress(String message) {

                }
                @Override
                public void onFinish() {

                }

            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Raised when another FFmpeg command is still running; reported the same way as a
            // failed conversion.
            activity.showShortToast("录音格式转换失败，请重试");
            activity.dismissLoadingIndicator();
        }
    }

    /**
     * Shows 0% before the first progress callback; the listener only posts messages and leaves
     * every UI change to the handler.
     */
    private void uploadRecord() {
        activity.showLoadingIndicator("录音已上传 0%");
        OssRecordUploader ossRecordUploader = OssRecordUploader.getInstance()
                .build(activity, new OssRecordUploader.UpLoadListener() {
            @Override
            public void success(String recordUrl) {
                LogUtil.d(activity, "uploadRecord.success", "recordUrl = " + recordUrl);
                Message message = new Message();
                message.what = MSG_WHAT_AUDIO_UPLOAD_SUCCESS;
                Bundle bundle = new Bundle();
                bundle.putString("recordUrl", recordUrl);
                message.setData(bundle);
                handler.sendMessage(message);
            }
            @Override
            public void progress(String progress) {
                Message message = new Message();
                message.what = MSG_WHAT_AUDIO_UPLOAD_PROGRESS;
                message.obj = progress;
                handler.sendMessage(message);
            }
            @Override
            public void failure() {
                handler.sendEmptyMessage(MSG_WHAT_AUDIO_UPLOAD_FAILURE);
            }
        });
        ossRecordUploader.upload(destPath);
    }

    /**
     * Removes queued messages of all three kinds, so a pending success can no longer finish the
     * activity; the stored fields keep their references.
     */
    public void release() {
        if (handler == null) {
            return;
        }
        handler.removeMessages(MSG_WHAT_AUDIO_UPLOAD_SUCCESS);
        handler.removeMessages(MSG_WHAT_AUDIO_UPLOAD_PROGRESS);
        handler.removeMessages(MSG_WHAT_AUDIO_UPLOAD_FAILURE);
    }

}
