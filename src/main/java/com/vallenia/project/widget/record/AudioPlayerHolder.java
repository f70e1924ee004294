/*
 * Drives one shared MediaPlayer for several AudioPlayerLayout views, each of which talks to it
 * through its own PlayerListener. A start request for the current URL resumes, while one for
 * another URL pauses the old clip, resets the player and prepares the new source asynchronously.
 * Only when preparation completes do target and curVoiceUrl switch to the new layout. While
 * playing, a Handler message re-posts itself every 300 ms to push the position fraction and buffer
 * percentage to the target, and completion or pause removes it. An isPreparing flag lets layouts
 * ignore taps while a clip is being prepared. Another flag, cleared and set by the activity's
 * pause and resume hooks, keeps a clip that finishes preparing meanwhile from starting.
 */
package com.vallenia.project.widget.record;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioPlayerHolder {
    /**
     * Cleared by stopPlayAsActivityPause and set again by resumePlayAsActivityResume; it is read
     * only in onPrepared, so it does not stop a clip that is already playing.
     */
    private AtomicBoolean allowPlayAsActivityState;
    private final Object allowPlayAsActivityStateSetLock;
    /**
     * The URL the player was last prepared with; it is set in onPrepared and cleared when
     * setDataSource fails, and requireStart compares against it to choose between resuming and
     * reloading.
     */
    private String curVoiceUrl;
    private final Object isPreparingSetLock;
    private MediaPlayer player;
    /**
     * The layout that receives progress, completion and start callbacks; it changes only when a
     * new clip finishes preparing, so during preparation the previous layout stays the target.
     */
    private AudioPlayerLayout target;
    /**
     * True from just before prepareAsync until onPrepared runs; layouts read it through
     * isInPreparing to ignore taps meanwhile.
     */
    private volatile AtomicBoolean isPreparing = new AtomicBoolean();
    /**
     * The last fraction sent to the target, kept so unchanged ticks are skipped.
     */
    private float progress = 0.0f;
    private int mCurrentBufferPercentage = 0;
    /**
     * The progress tick: its message code and its period in ms.
     */
    private final int PROGRESS_CHANGE_PERIOD = 300;
    private final int PROGRESS_CHANGE = 100;
    private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            AudioPlayerHolder.this.mCurrentBufferPercentage = percent;
        }
    };
    private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            AudioPlayerHolder.this.mHandler.removeMessages(PROGRESS_CHANGE);
            // The URL check skips the callback if the target layout has been given a different URL
            // through setData since it started playing.
            if (AudioPlayerHolder.this.target != null && TextUtils.equals(AudioPlayerHolder.this.target.getVoiceUrl(), AudioPlayerHolder.this.curVoiceUrl)) {
                AudioPlayerHolder.this.target.setPlayComplete(AudioPlayerHolder.this.mCurrentBufferPercentage);
            }
        }
    };
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PROGRESS_CHANGE:
                    AudioPlayerHolder.this.setProgress();
                    // Re-posts itself every 300 ms until removeMessages(PROGRESS_CHANGE) is called.
                    AudioPlayerHolder.this.mHandler.sendEmptyMessageDelayed(PROGRESS_CHANGE, PROGRESS_CHANGE_PERIOD);
                    return;
                default:
                    return;
            }
        }
    };

    public AudioPlayerHolder() {
        this.isPreparingSetLock = new Object();
        this.allowPlayAsActivityState = new AtomicBoolean(true);
        this.allowPlayAsActivityStateSetLock = new Object();
        initMediaPlayer();
    }

    private void initMediaPlayer() {
        this.player = new MediaPlayer();
        this.player.setOnBufferingUpdateListener(this.mBufferingUpdateListener);
        this.player.setOnCompletionListener(this.mCompletionListener);
    }

    /**
     * Computes position divided by duration, for example 15000 ms of 30000 ms gives 0.5, and
     * forwards it only when it has changed since the last tick.
     */
    private void setProgress() {
        if (this.player == null) {
            return;
        }
        int position = this.player.getCurrentPosition();
        int total = this.player.getDuration();
        // A duration of zero or less means the length is not known yet, so no fraction can be
        // formed.
        if (total <= 0) {
            return;
        }
        float newProgress = (float) position / total;
        if (newProgress < 0.0f || newProgress > 1.0f) {
            return;
        }
        // Near the end the position can stop moving, for example 29800 of 30000 gives 0.9933 on
        // two ticks running; the repeat is then raised to 1.0 so the bar reaches its end.
        if (newProgress > 0.99d) {
            if (this.progress == newProgress) {
                newProgress = 1.0f;
            }
        }
        if (this.progress == newProgress) {
            return;
        }
        this.progress = newProgress;
        if (this.target != null && TextUtils.equals(this.target.getVoiceUrl(), this.curVoiceUrl)) {
            this.target.setProgress(this.progress, this.mCurrentBufferPercentage);
        }
    }

    /**
     * Read by AudioPlayerLayout.unAllowControl to ignore taps while a clip is being prepared.
     */
    boolean isInPreparing() {
        boolean preparing;
        synchronized (this.isPreparingSetLock) {
            preparing = this.isPreparing.get();
        }
        return preparing;
    }

    /**
     * Releases the player and stops the progress tick; the player field still points to the
     * released player afterwards.
     */
    public void release() {
        if (this.player != null) {
            this.player.release();
        }
        if (this.mHandler != null) {
            this.mHandler.removeMessages(PROGRESS_CHANGE);
        }
    }

    /**
     * Routes through the target's performPause, which taps its play button, so the icon, the
     * isPlaying flag and the player are all updated by the same path a user tap takes.
     */
    public void stopCurrentPlay() {
        if (this.player != null && this.player.isPlaying() && this.target != null) {
            this.target.performPause();
        }
    }

    public void stopPlayAsActivityPause() {
        synchronized (this.allowPlayAsActivityStateSetLock) {
            this.allowPlayAsActivityState.set(false);
        }
    }

    public void resumePlayAsActivityResume() {
        synchronized (this.allowPlayAsActivityStateSetLock) {
            this.allowPlayAsActivityState.set(true);
        }
    }

    /**
     * One per layout; it carries that layout so onPrepared knows which view becomes the target.
     */
    public class PlayerListener implements AudioPlayerLayout.AudioPlayerListener {
        AudioPlayerLayout playerLayout;

        public PlayerListener(AudioPlayerLayout playerLayout) {
            this.playerLayout = playerLayout;
        }

        @Override
        public void requireStart(final String voiceUrl, final float targetProgress, final boolean startByProgressBar) {
            if (AudioPlayerHolder.this.player == null) {
                return;
            }
            // Same clip: resume only if not already playing; a request for the playing clip does
            // nothing.
            if (TextUtils.equals(voiceUrl, AudioPlayerHolder.this.curVoiceUrl)) {
                if (!AudioPlayerHolder.this.player.isPlaying()) {
                    AudioPlayerHolder.this.player.start();
                    if (AudioPlayerHolder.this.target != null) {
                        // -1 tells the layout to keep the duration it already cached from the
                        // first start.
                        AudioPlayerHolder.this.target.setAfterPlayerStart(-1);
                    }
                    if (startByProgressBar) {
                        // The seek follows start, so the clip resumes at the bar's position, for
                        // example 0.25 of 40000 ms lands at 10000 ms.
                        AudioPlayerHolder.this.player.seekTo((int) (AudioPlayerHolder.this.player.getDuration() * targetProgress));
                    }
                    AudioPlayerHolder.this.mHandler.sendEmptyMessage(PROGRESS_CHANGE);
                    return;
                }
                return;
            }
            // Different clip: stop the tick and tell the old target it is paused before the player
            // is reset under it.
            if (AudioPlayerHolder.this.player.isPlaying()) {
                AudioPlayerHolder.this.player.pause();
                AudioPlayerHolder.this.mHandler.removeMessages(PROGRESS_CHANGE);
                if (AudioPlayerHolder.this.target != null) {
                    AudioPlayerHolder.this.target.setPlayPause();
                }
            }
            try {
                AudioPlayerHolder.this.player.reset();
                AudioPlayerHolder.this.player.setDataSource(voiceUrl);
                AudioPlayerHolder.this.player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Target and URL switch only here, so a source that fails or never
                        // prepares leaves the previous pairing in place.
                        AudioPlayerHolder.this.target = PlayerListener.this.playerLayout;
                        AudioPlayerHolder.this.curVoiceUrl = voiceUrl;
                        if (startByProgressBar) {
                            AudioPlayerHolder.this.player.seekTo((int) (AudioPlayerHolder.this.player.getDuration() * targetProgress));
                        }
                        synchronized (AudioPlayerHolder.this.isPreparingSetLock) {
                            AudioPlayerHolder.this.isPreparing.set(false);
                        }
                        synchronized (AudioPlayerHolder.this.allowPlayAsActivityStateSetLock) {
                            // If the activity paused during preparation, the clip stays prepared
                            // but unstarted, and the layout shows the play icon with the real
                            // duration.
                            if (!AudioPlayerHolder.this.allowPlayAsActivityState.get()) {
                                AudioPlayerHolder.this.target.setPauseIconAsActivityState(AudioPlayerHolder.this.player.getDuration());
                                return;
                            }
                        }
                        AudioPlayerHolder.this.player.start();
                        AudioPlayerHolder.this.mHandler.sendEmptyMessage(PROGRESS_CHANGE);
                        AudioPlayerHolder.this.target.setAfterPlayerStart(AudioPlayerHolder.this.player.getDuration());
                    }
                });
                // Set before prepareAsync so the flag is already true if preparation completes
                // quickly.
                synchronized (AudioPlayerHolder.this.isPreparingSetLock) {
                    AudioPlayerHolder.this.isPreparing.set(true);
                }
                AudioPlayerHolder.this.player.prepareAsync();
            } catch (IOException e) {
                // The player was reset, so the old clip must be prepared again on its next start.
                AudioPlayerHolder.this.curVoiceUrl = null;
                e.printStackTrace();
            }
        }

        @Override
        public boolean requirePause(String voiceUrl) {
            if (AudioPlayerHolder.this.player != null && TextUtils.equals(voiceUrl, AudioPlayerHolder.this.curVoiceUrl) && AudioPlayerHolder.this.player.isPlaying()) {
                AudioPlayerHolder.this.mHandler.removeMessages(PROGRESS_CHANGE);
                AudioPlayerHolder.this.player.pause();
                return true;
            }
            return false;
        }

        @Override
        public void requireSeekProgress(String voiceUrl, int position) {
            if (AudioPlayerHolder.this.player != null && TextUtils.equals(voiceUrl, AudioPlayerHolder.this.curVoiceUrl)) {
                // position is in milliseconds here, not a fraction.
                AudioPlayerHolder.this.player.seekTo(position);
            }
        }
    }
}
