/*
 * Plays back a recorded take from a local path and lets the user upload it or drop it. initData
 * reads path, duration and ids from the intent, prepares a MediaPlayer synchronously, and starts
 * playback through the control view. RecordPlayControlView and RecordPlayView report user actions
 * through listeners here; the play and pause handlers change the player and then update the other
 * view, so both views show the same state. When playback reaches the end, the control view returns
 * to its paused state. Clearing just closes the screen, while done pauses and hands the take to
 * RecordUploadProcessor.
 */
package com.vallenia.project.ui.record;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.processor.record.RecordUploadProcessor;
import com.vallenia.project.util.LogUtil;
import com.vallenia.project.widget.record.RecordPlayControlView;
import com.vallenia.project.widget.record.RecordPlayView;

import java.io.IOException;

public class RecordPlayActivity extends BaseActivity {

    private RecordPlayView playView;
    private RecordPlayControlView controlView;

    private String recordPath;
    private MediaPlayer player;

    private String recordTime;
    private String index;

    private String ox;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_tap_play;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        playView = (RecordPlayView) findViewById( R.id.rpv );
        controlView = (RecordPlayControlView) findViewById( R.id.rpcv );
    }

    @Override
    protected void initData() {
        recordPath = getIntent().getStringExtra( "recordPath" );
        // recordTime is never parsed here; it goes to the upload exactly as received.
        recordTime = getIntent().getStringExtra( "recordTime" );
        index = getIntent().getStringExtra( "index" );
        ox = getIntent().getStringExtra( "ox" );
        LogUtil.d( this, "initData",
                "recordPath = " + recordPath + ",recordTime = " + recordTime
                + ",index = " + index + ",ox = " + ox );
        // ox may be empty; only path, time and index are required.
        if (TextUtils.isEmpty( recordPath ) || TextUtils.isEmpty( recordTime )
                || TextUtils.isEmpty( index )) {
            finish();
            return;
        }

        initPlayer();
        // A take the player cannot prepare is not played; the screen stays, so done still reports it.
        if (player == null) {
            return;
        }
        playView.setPlayer( player, recordPath );
        controlView.performStart();
    }

    @Override
    protected void beforeSentContentView() {

    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initAction() {
        controlView.setClickListener( new RecordPlayControlView.ClickListener() {
            @Override
            public void play() {
                // The isPlaying guards make repeated taps harmless: start runs only on a player
                // that is not playing, and pause only on one that is.
                if(player == null || player.isPlaying()) return;

                player.start();
                playView.startPlay();
            }

            @Override
            public void pause() {
                if(player == null || !player.isPlaying()) return;

                player.pause();
                playView.pausePlay();
            }

            @Override
            public void clear() {
                // Clearing only closes this screen, and this screen never calls setResult itself,
                // so RecordActivity stays open for a new take.
                RecordPlayActivity.this.finish();
            }

            @Override
            public void done() {
                if(TextUtils.isEmpty(recordPath) || TextUtils.isEmpty( recordTime )) {
                    showShortToast( "录音不可用，重录一个试试吧~" );
                    return ;
                }

                // The take is paused through the control view before the upload gets the intent's
                // path, time, index and ox.
                controlView.performPause();
                RecordUploadProcessor.getInstance().process( RecordPlayActivity.this,
                        recordPath, recordTime, index, ox);
            }
        } );

        playView.setPlayRequireListener( new RecordPlayView.PlayRequireListener() {
            @Override
            public void requireStart() {
                if(player == null || player.isPlaying()) return;

                player.start();
                controlView.setInPlayState();
            }

            @Override
            public void requirePause() {
                if(player == null || !player.isPlaying()) return;
                player.pause();
                controlView.setInPauseState();
            }

            @Override
            public void requireSeek(int time) {
                // The time goes straight to MediaPlayer.seekTo, which takes milliseconds.
                player.seekTo( time );
            }
        } );
    }

    private void initPlayer() {
        player = new MediaPlayer();
        try {
            player.setDataSource( recordPath );
            player.setOnCompletionListener( completionListener );
            // prepare() is synchronous. If it throws IOException, the player is released and set
            // to null.
            player.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            player.release();
            player = null;
        }

    }

    /**
     * Created as a field initializer, so it already exists when initPlayer registers it; it fires
     * each time the take plays to its end.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            controlView.setInPauseState();
            playView.playComplete();
        }
    };

    @Override
    protected void onDestroy() {
        if(playView != null) playView.destroy();
        // player is null when initData closed the screen before initPlayer ran or preparing failed.
        if(player != null) player.release();
        super.onDestroy();
    }
}
