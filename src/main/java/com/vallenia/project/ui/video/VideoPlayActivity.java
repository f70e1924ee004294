/*
 * Plays the video at the "videoPath" extra in a JZVideoPlayerStandard as soon as data is set up,
 * and closes at once when the path is empty.
 */
package com.vallenia.project.ui.video;

import android.os.Bundle;
import android.text.TextUtils;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;

public class VideoPlayActivity extends BaseActivity {

    private String videoPath;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_video_play;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {

    }

    @Override
    protected void initData() {
        videoPath = getIntent().getStringExtra("videoPath");
        if (TextUtils.isEmpty(videoPath)) {
            finish();
            return;
        }
        JZVideoPlayerStandard player = (JZVideoPlayerStandard) findViewById(R.id.videoplayer);
        player.setUp(videoPath, JZVideoPlayerStandard.SCREEN_LAYOUT_NORMAL, "");
        player.startVideo();
    }

    @Override
    public void onBackPressed() {
        // The Back key goes to the player library first, and the activity closes only when
        // backPress returns false.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // All player instances are released each time the activity pauses.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initAction() {

    }
}
