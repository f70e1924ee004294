/*
 * Plays a picked video and lets the user choose the start of the segment to upload. initData needs
 * "uri" and "duration" extras, or the screen closes. An "index" of "thumb" sets the top-cover
 * flag, which is passed to both the cut view and the upload. Each new start time from the cut view
 * is stored in seconds, the player seeks there and the upload processor's cleanExist is called.
 * Submitting hands the uri, duration, start and flag to VideoUploadProcessor, asking the user
 * first when the network is not WiFi.
 */
package com.vallenia.project.ui.video;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.processor.video.VideoUploadProcessor;
import com.vallenia.project.util.LogUtil;
import com.vallenia.project.util.NetWorkStateUtil;
import com.vallenia.project.widget.MaterialDialog;
import com.vallenia.project.widget.video.VideoCutView;

public class VideoCutActivity extends BaseActivity {

    private int duration;
    private Uri uri;
    private VideoView vv;
    private VideoCutView vcv;
    private boolean isTopCover;
    /**
     * Value of the "index" extra that marks the clip as the top cover.
     */
    private final String TOP_COVER_INDEX = "thumb";
    private VideoUploadProcessor uploadProcessor;
    /**
     * Start of the chosen segment in seconds. It stays 0 until the cut view reports a new start.
     */
    private int cutStartTime = 0;
    private String videoRotation;

    @Override
    protected void initUi(Bundle savedInstanceState) {
        vv = (VideoView) findViewById(R.id.vv);
        vcv = (VideoCutView) findViewById(R.id.vcv);
    }

    @Override
    protected void beforeSentContentView() {

    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_video_cut;
    }

    @Override
    protected void initData() {
        uri = getIntent().getParcelableExtra("uri");
        // -1 marks a missing duration extra. Together with a null uri, it closes the screen before
        // the player and the processor are set up.
        duration = getIntent().getIntExtra("duration", -1);
        String index = getIntent().getStringExtra("index");
        LogUtil.d(this, "initData", "index = " + index);
        if (uri == null || duration == -1) {
            finish();
            return;
        }
        if (TextUtils.equals(index, TOP_COVER_INDEX)) {
            isTopCover = true;
        }
        uploadProcessor = new VideoUploadProcessor();

        vv.setVideoURI(uri);
        setVideoSize(uri);
        vcv.setData(uri, duration, isTopCover, new VideoCutView.CutListener() {
            @Override
            public void newStartTime(int startTime) {
                LogUtil.d(VideoCutActivity.this, "newStartTime", "startTime=" + startTime);
                cutStartTime = startTime;
                // VideoView.seekTo takes milliseconds, so a start of 12 seconds seeks to 12000.
                vv.seekTo(startTime * 1000);
                uploadProcessor.cleanExist();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        vv.start();
    }

    @Override
    protected void onDestroy() {
        // Both null checks are needed, because uploadProcessor stays null when initData closes the
        // screen early.
        if (vcv != null) {
            vcv.release();
        }
        if (uploadProcessor != null) {
            uploadProcessor.stop();
        }
        super.onDestroy();
    }

    public void click(View v) {
        if (v.getId() == R.id.iv_submit) {
            // Off WiFi, the upload starts only after the user confirms in the dialog; the negative
            // button just closes it.
            if (!NetWorkStateUtil.isWiFi(this)) {
                final MaterialDialog dialog = new MaterialDialog(this);
                dialog.setTitle("提示");
                dialog.setMessage("您当前不处于WiFi环境下，上传视频可能消耗较多的流量，确定上传吗?");
                dialog.setNegativeButton("退出", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        submit();
                    }
                });
                dialog.show();
            } else {
                submit();
            }
        }
    }

    private void submit() {
        uploadProcessor.process(this, uri, duration, cutStartTime, isTopCover);
    }

    private void setVideoSize(Uri videoUri) {
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        String height;
        String width;
        try {
            // If setDataSource throws, the exception leaves this method after the retriever has
            // been released.
            retr.setDataSource(this, videoUri);
            height = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT); // 视频高度
            width = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH); // 视频宽度
            // Rotation is read only on API 17 and later. Below that, videoRotation stays null, so
            // upright is false and a wider video is laid out to fill the height.
            if (Build.VERSION.SDK_INT >= 17) {
                videoRotation = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION); // 视频旋转方向
            }
        } finally {
            try {
                retr.release();
            } catch (java.io.IOException e) {
                // release() declares IOException from API 29 on
            }
        }
        // Without both dimensions the view keeps its size, because Integer.parseInt throws on null.
        if (TextUtils.isEmpty(height) || TextUtils.isEmpty(width)) {
            return;
        }
        int h = Integer.parseInt(height);
        int w = Integer.parseInt(width);
        FrameLayout.LayoutParams lp;
        // The video is shown as landscape when it is wider with rotation "0" or "180", or not wider
        // with any other rotation such as "90". Landscape fills the width and centres vertically;
        // otherwise it fills the height and centres horizontally.
        boolean upright = TextUtils.equals(videoRotation, "0") || TextUtils.equals(videoRotation, "180");
        if ((w > h && upright) || (w <= h && !upright)) {
            lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
        } else {
            lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
        }
        vv.setLayoutParams(lp);
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initAction() {

    }
}
