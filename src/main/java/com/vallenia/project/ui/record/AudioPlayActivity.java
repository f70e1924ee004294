/*
 * Plays one recording from the url extra as soon as the screen opens, then lets the user finish or
 * record again. Re-recording pauses playback and opens RecordActivity with the same index and ox.
 * If that screen finishes with RESULT_OK, its result intent is handed straight back to this
 * screen's caller and this screen closes too. The player holder lives until onDestroy releases it.
 */
package com.vallenia.project.ui.record;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.widget.record.AudioPlayerHolder;
import com.vallenia.project.widget.record.AudioPlayerLayout;

public class AudioPlayActivity extends BaseActivity {

    private final int REQUEST_CODE_RECORD = 100;

    private String index;

    private String ox;
    private AudioPlayerLayout playerLayout;
    private AudioPlayerHolder playerHolder;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_audio_play;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        playerLayout = (AudioPlayerLayout) findViewById( R.id.playerLayout );
    }

    @Override
    protected void initData() {
        index = getIntent().getStringExtra( "index" );
        ox = getIntent().getStringExtra( "ox" );
        String url = getIntent().getStringExtra( "url" );
        // Only index and url are required, not ox; with either missing the screen closes before
        // any player exists, and onDestroy allows for that.
        if (TextUtils.isEmpty( index )
                || TextUtils.isEmpty( url )) {
            finish();
            return;
        }

        playerHolder = new AudioPlayerHolder();
        playerLayout.setData( url, "0", playerHolder );
        // The listener is an inner class of this holder, bound to the same layout; performStart is
        // called only after both data and listener are set.
        playerLayout.setAudioPlayerListener( playerHolder.new PlayerListener( playerLayout ) );
        playerLayout.performStart();
    }

    public void click(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.ll_cancel:
                // Playback is only paused here, so the holder stays alive until onDestroy even if
                // the new recording is abandoned.
                playerLayout.performPause();
                Intent recordIntent = new Intent( AudioPlayActivity.this, RecordActivity.class );
                recordIntent.putExtra( "index", index );
                recordIntent.putExtra( "ox", ox );
                // Only a RESULT_OK from this request is acted on in onActivityResult; any other
                // outcome returns to this screen with the player paused.
                startActivityForResult( recordIntent, REQUEST_CODE_RECORD );
                break;
            case R.id.ll_done:
                // Done closes without calling setResult, so the caller gets RESULT_CANCELED.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void beforeSentContentView() {

    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initAction() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult( requestCode, resultCode, data );
        if(requestCode == REQUEST_CODE_RECORD && resultCode == RESULT_OK) {
            setResult( RESULT_OK, data );
            AudioPlayActivity.this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        if(playerHolder != null) playerHolder.release();
        super.onDestroy();
    }
}
