/*
 * Uploads a video chosen in a VideoCutActivity. It either uses the file as it is or first cuts it
 * with FFmpeg, then grabs one frame as a PNG cover on a worker thread, posts that cover over HTTP
 * and sends the video through the OssVideoUploader singleton. Each stage starts the next one from
 * its own callback. Results from background threads come back through the handler as message codes
 * 2 to 5, so the UI calls run on the handler's thread. process stores the activity, uri, duration
 * and cut start that every later stage reads, and a failed video upload keeps what a retry needs.
 */
package com.vallenia.project.processor.video;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.vallenia.project.decoder.FFMCut;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.video.VideoCutActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.FileUtil;
import com.vallenia.project.util.LogUtil;
import com.vallenia.project.util.OssVideoUploader;
import com.vallenia.project.util.ResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.loopj.android.http.RequestParams;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoUploadProcessor {
    private VideoCutActivity activity;
    /**
     * Message codes for the handler; the four values must stay distinct because handleMessage
     * picks its branch by comparing msg.what against them.
     */
    private final int MSG_WHAT_GENERATE_VIDEO_COVER = 2;
    private final int MSG_WHAT_VIDEO_UPLOAD_PROGRESS = 3;
    private final int MSG_WHAT_VIDEO_UPLOAD_SUCCESS = 4;
    private final int MSG_WHAT_VIDEO_UPLOAD_FAILURE = 5;
    private Uri uri;
    private int duration;
    private int cutStartTime;

    /**
     * Filled only when a video upload fails. Once both are non-empty, the next process call skips
     * cutting and cover work until cleanExist empties them.
     */
    private String existVideoPath;
    private String existCoverUrl;

    /**
     * Created with no Looper argument, so it binds to the thread that builds this processor;
     * messages sent from the cover thread or upload callbacks are handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message is dropped while another activity is on top, including the ones that
            // would dismiss the loading indicator.
            if (!isActivityTop()) {
                return;
            }
            if (msg.what == MSG_WHAT_GENERATE_VIDEO_COVER) {
                boolean valid = true;
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    LogUtil.d(activity, "handler", "data!=null");
                    String videoPath = bundle.getString("videoPath");
                    String coverPath = bundle.getString("coverPath");
                    // videoPath is the file the cover thread was given: the original path, or the
                    // cut file's path after a cut.
                    if (!TextUtils.isEmpty(videoPath) && !TextUtils.isEmpty(coverPath)) {
                        LogUtil.d(activity, "handler", "!TextUtils.isEmpty(videoPath)&&!TextUtils.isEmpty(coverPath)");
                        activity.showLoadingIndicator("封面生成成功，开始上传封面...");
                        uploadCover(coverPath, videoPath);
                    } else {
                        valid = false;
                    }
                } else {
                    valid = false;
                }
                if(!valid){
                    activity.showShortToast("封面生成失败，请重试");
                    activity.dismissLoadingIndicator();
                }
            } else if (msg.what == MSG_WHAT_VIDEO_UPLOAD_PROGRESS) {
                String text = (String) msg.obj;
                if(!TextUtils.isEmpty(text)){
                    // Appends the uploader's progress text as it comes, e.g. "50%" after the fixed
                    // prefix.
                    activity.showLoadingIndicator(TextUtils.concat("视频已上传", text).toString());
                }
            } else if (msg.what == MSG_WHAT_VIDEO_UPLOAD_SUCCESS) {
                activity.showShortToast("视频上传成功");
                activity.dismissLoadingIndicator();
                Bundle data = msg.getData();
                // Hands both URLs back by putting them on the activity's own launch intent and
                // returning it with RESULT_OK.
                Intent intent = activity.getIntent();
                intent.putExtra("coverUrl", data.getString("coverUrl"));
                intent.putExtra("videoUrl", data.getString("videoUrl"));
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else if (msg.what == MSG_WHAT_VIDEO_UPLOAD_FAILURE) {
                activity.showShortToast("视频上传失败...请重试");
                activity.dismissLoadingIndicator();
            }
        }
    };

    /**
     * Must be called before any other method, because every stage and isActivityTop read the
     * activity stored here.
     */
    public void process(VideoCutActivity activity, Uri uri, int duration, int cutStartTime, boolean isRetry) {
        this.activity = activity;
        this.uri = uri;
        this.duration = duration;
        this.cutStartTime = cutStartTime;
        checkTypeAndRun(isRetry);
    }

    public void cleanExist() {
        this.existCoverUrl = "";
        this.existVideoPath = "";
    }

    private void checkTypeAndRun(boolean isRetry) {
        // TextUtils.isEmpty treats the initial null fields as empty, so a first call always takes
        // the else branch.
        if (!TextUtils.isEmpty(existCoverUrl) && !TextUtils.isEmpty(existVideoPath)) {
            uploadVideo(existCoverUrl, existVideoPath);
            activity.showLoadingIndicator("开始上传...");
        } else {
            // && binds tighter than ||, so a length of up to 120 never needs a cut and up to 300
            // needs none on a retry. For example, 200 with isRetry false is cut, and 200 with
            // isRetry true is not.
            if (isRetry&&duration <= 5 * 60 || duration <= 2 * 60) { //时长在限制内，无需截取
                // Zero makes the cover frame come from the start of the video and puts _cover_0 in
                // its file name.
                cutVideoStartTime = 0;
                new GenerateVideoCoverThread(uri.getPath()).start();
            } else {
                cutVideo(isRetry);
            }
        }
    }

    /**
     * Frame time in microseconds; it is written before the cover thread starts and read by that
     * thread.
     */
    private long cutVideoStartTime;
    private void cutVideo(boolean isRetry){
        final String originPath = uri.getPath();
        // The origin path's hash plus the current milliseconds gives each cut its own mp4 name
        // under /mtx/videoCut.
        final String destPath = FileUtil.getSDPath() + "/mtx/videoCut/"+ String.valueOf(originPath.hashCode()) + "_" + String.valueOf(System.currentTimeMillis()) + ".mp4";

        FFMCut ffmCut = null;
        File destFie = new File(destPath);
        if(destFie.exists()){
            destFie.delete();
        }
        try {
            ffmCut =new FFMCut(activity);
            // When FFmpeg finishes, onSuccess starts the cover thread on the cut file. onFailure
            // only shows a toast and ends the flow.
            ffmCut.cutVideo(originPath, destPath, cutStartTime, isRetry, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {

                    activity.showLoadingIndicator("视频剪切中...");
                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(String message) {
                    activity.showLoadingIndicator("视频剪切成功，视频封面生成中...");
                    // Converts seconds to the microseconds that getFrameAtTime expects, so 30 s
                    // becomes 30,000,000. The long product does not overflow.
                    cutVideoStartTime = cutStartTime*1000L*1000L;
                    new GenerateVideoCoverThread(destPath).start();
                }

                @Override
                public void onProgress(String message) {
                }

                @Override
                public void onFailure(String message) {
                    activity.showShortToast("视频剪切失败，请重试");
                    activity.dismissLoadingIndicator();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Thrown when another FFmpeg command is still running; the user sees the same message
            // as for a failed cut.
            activity.showShortToast("视频剪切失败，请重试");
            activity.dismissLoadingIndicator();
            e.printStackTrace();
        }
    }

    /**
     * Kept on the instance and reset when a cover upload succeeds or gives up.
     */
    private int coverUploadRetryTimes = 0;

    private void uploadCover(final String coverPath, final String videoPath) {
        if (!isActivityTop()) {
            return;
        }
        RequestParams param = new RequestParams();
        try {
            param.put("file", new File(coverPath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // userid is sent only when the user info is present.
        if (GlobalInfoManager.getUserInfo(activity) != null) {
            param.put("userid", GlobalInfoManager.getUserInfo(activity).getUserid());
        }
        AsyncHttpClientUtil.addAndroidTokenToHeader(activity);
        // The token header is set just before the post; the response's data.images field is read
        // as the cover URL.
        AsyncHttpClientUtil.post(activity, "https://img.videoapp.example/AndroidApi/upload_file.php", param, new ResponseHandler(activity, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                JSONObject data = response.getJSONObject("data");
                String coverUrl = data.getString("images");
                coverUploadRetryTimes = 0;
                LogUtil.d(activity, "uploadCover.onSuccess", "coverUrl=" + coverUrl);
                activity.showLoadingIndicator("封面上传成功，开始上传视频...");
                uploadVideo(coverUrl, videoPath);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // The count allows three posts in all: failures one and two retry, and the third
                // resets the count and stops.
                coverUploadRetryTimes++;
                if (coverUploadRetryTimes >= 3) {
                    coverUploadRetryTimes = 0;
                    activity.showShortToast("封面上传失败，请重试");
                    activity.dismissLoadingIndicator();
                } else {
                    uploadCover(coverPath, videoPath);
                }
            }
        });
    }

    private void uploadVideo(final String coverUrl, final String videoPath) {
        if (!isActivityTop()) {
            return;
        }
        // The listener turns each uploader callback into a handler message, so the progress,
        // success and failure UI runs on the handler's thread.
        OssVideoUploader.getInstance().build(activity, new OssVideoUploader.UpLoadListener() {
            @Override
            public void success(String url) {
                LogUtil.d(activity, "uploadVideo.success", "videoUrl=" + url);
                LogUtil.d(activity, "uploadVideo.success", "coverUrl=" + coverUrl);
                Message msg = new Message();
                msg.what = MSG_WHAT_VIDEO_UPLOAD_SUCCESS;
                Bundle bundle = new Bundle();
                bundle.putString("videoUrl", url);
                bundle.putString("coverUrl", coverUrl);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }

            @Override
            public void progress(String progress) {
                Message msg = new Message();
                msg.what = MSG_WHAT_VIDEO_UPLOAD_PROGRESS;
                msg.obj = progress;
                handler.sendMessage(msg);
            }

            @Override
            public void failure() {
                // Kept so that checkTypeAndRun can resend the video with the same cover and skip
                // cutting and cover generation.
                existCoverUrl = coverUrl;
                existVideoPath = videoPath;
                handler.sendEmptyMessage(MSG_WHAT_VIDEO_UPLOAD_FAILURE);
            }
        }).upload(coverUrl, videoPath);
    }

    /**
     * 产生视频封面
     */
    private class GenerateVideoCoverThread extends Thread {
        private String videoPath;

        GenerateVideoCoverThread(String videoPath) {
            this.videoPath = videoPath;
        }

        @Override
        public void run() {
            // The name joins the video path's hash and the frame time; a 30 s start gives
            // "<hash>_cover_30000000.png". The same video and start time overwrite the same file.
            String coverName = String.valueOf(videoPath.hashCode());
            coverName += "_cover_"+String.valueOf(cutVideoStartTime);
            coverName += ".png";
            String coverPath = FileUtil.getSDPath() + "/mtx/videoCut/" + coverName;

            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            Bitmap coverBitmap;
            try {
                // getFrameAtTime returns null when no frame can be read, and saveFile turns that
                // into an IOException.
                mmr.setDataSource(uri.getPath());
                coverBitmap = mmr.getFrameAtTime(cutVideoStartTime);
            } finally {
                try {
                    mmr.release();
                } catch (IOException e) {
                    // release() declares IOException from API 29 on
                }
            }
            try {
                // If the save fails, the message is sent without coverPath. The handler only
                // checks that both strings are non-empty.
                saveFile(coverBitmap, coverName);
            } catch (IOException e) {
                e.printStackTrace();
                coverPath = null;
            }
            Message msg = new Message();
            msg.what = MSG_WHAT_GENERATE_VIDEO_COVER;
            Bundle bundle = new Bundle();
            bundle.putString("videoPath", videoPath);
            bundle.putString("coverPath", coverPath);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }

        private void saveFile(Bitmap bm, String fileName) throws IOException {
            String mSavePath = FileUtil.getSDPath() + "/mtx/videoCut/";

            // A null bitmap is raised as IOException so that run sends the message with no cover
            // path and the handler reports the failure.
            if (bm == null) {
                throw new IOException("frame not available");
            }
            File myCaptureFile = new File(mSavePath + fileName);
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
            try {
                // PNG is lossless, so the quality argument of 100 has no effect. The finally block
                // closes the stream even if compressing throws.
                bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
                bos.flush();
            } finally {
                bos.close();
            }
        }
    }

    private boolean isActivityTop() {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Reads the class name of the top activity in the first running task and compares it with
        // VideoCutActivity.
        ActivityManager.RunningTaskInfo runningTaskInfo = manager.getRunningTasks(1).get(0);
        String topActivityClassName = runningTaskInfo.topActivity.getClassName();
        if (TextUtils.equals(topActivityClassName, VideoCutActivity.class.getName())) {
            return true;
        }
        return false;
    }

    /**
     * Stops the upload in the shared OssVideoUploader; the saved cover URL and path are left as
     * they are.
     */
    public void stop() {
        OssVideoUploader.getInstance().stopUpload();
    }

}
