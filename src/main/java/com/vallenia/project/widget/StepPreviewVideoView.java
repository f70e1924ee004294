package com.vallenia.project.widget;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.vallenia.project.R;
import com.vallenia.project.util.LogUtil;

import java.util.HashMap;

/**
 * 步骤预览的视频播放
 */

public class StepPreviewVideoView extends FrameLayout {
    private VideoView vv;
    private ProgressBar progress;

    public StepPreviewVideoView(Context context) {
        super(context);
        init(context);
    }

    public StepPreviewVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_step_preview_video, this);
        vv = findViewById(R.id.vv);
        progress = findViewById(R.id.progress);
    }

    /**
     * This sets the path and sizes the view from the file's metadata. The buffering spinner is
     * wired only on API 18 and up.
     */
    public void setData(String path) {
        vv.setVideoPath(path);
        setVideoSize(path);
        // Above JELLY_BEAN_MR1 means API 18 or later; showLoading and hideLoading use the same
        // check.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            vv.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    boolean result = true;
                    switch (what) {
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                            showLoading();
                            break;
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                            hideLoading();
                            break;
                        default:
                            // Other info codes return false and are left unhandled.
                            result = false;
                            break;
                    }

                    return result;
                }
            });

        }
    }

    public void startPlay() {
        LogUtil.d(getContext(),"StepPreviewVideoView","startPlay");
        vv.start();
    }

    public void pausePlay() {
        vv.pause();
    }

    private void showLoading() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            progress.setVisibility(VISIBLE);
        }
    }

    private void hideLoading() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            progress.setVisibility(GONE);
        }
    }

    /**
     * 设置播放视频大小
     *
     * @param path 视频路径
     */
    private void setVideoSize(String path) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        LogUtil.d(getContext(), "setVideoSize", "mmr=" + mmr+",videoPath="+path);
        String str_width;
        String str_height;
        String rotation = null;
        try {
            mmr.setDataSource(path, new HashMap<String, String>());
            str_width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            str_height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // Rotation is read only on API 17 and up. Below that it stays null, which TextUtils.equals
            // treats as not "0".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                rotation = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            }
        } finally {
            // The retriever is released once all three strings are read, or when reading fails;
            // parsing uses only those strings.
            try {
                mmr.release();
            } catch (java.io.IOException e) {
                // release() declares IOException from API 29 on
            }
        }
        // Without both dimensions the view keeps its size, because Integer.parseInt throws on null.
        if (TextUtils.isEmpty(str_width) || TextUtils.isEmpty(str_height)) {
            return;
        }
        int video_width = Integer.parseInt(str_width);

        int video_height = Integer.parseInt(str_height);
        boolean hengping = video_width > video_height ? true : false;
        // This is true when the frame is wider than tall with rotation "0" or "180", or not wider
        // with any other rotation. For example, 1920x1080 at "0" gives true, but at "90" gives
        // false, and a square frame counts as not wider.
        boolean upright = TextUtils.equals(rotation, "0") || TextUtils.equals(rotation, "180");
        boolean video_portrait = hengping && upright || !hengping && !upright ? true : false;

        if (video_portrait) {
            // The view fills the width, wraps its height and is centred vertically.
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            vv.setLayoutParams(lp);

        } else {
            // This fills the height, wraps the width and is centred horizontally.
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            vv.setLayoutParams(lp);
        }
    }
}
