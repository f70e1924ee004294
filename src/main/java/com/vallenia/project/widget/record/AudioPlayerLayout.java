/*
 * Shows one audio clip with a play/pause button, a preparing spinner, a seekable
 * AudioPlayerProgress bar, the elapsed time and the total duration. User actions go out through an
 * AudioPlayerListener, typically the AudioPlayerHolder's PlayerListener for this view. The holder
 * reports back through setAfterPlayerStart, setProgress, setPlayPause, setPlayComplete and
 * setPauseIconAsActivityState. isPlaying turns true only when the holder reports a start, and
 * turns false on pause or completion. setData must come before any tap, since taps ask the holder
 * whether it is preparing.
 */
package com.vallenia.project.widget.record;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.util.LogUtil;

public class AudioPlayerLayout extends FrameLayout {
    /**
     * Clip length in milliseconds as reported by the player; it stays 0 until the first start, so
     * a seek before then sends position 0.
     */
    private int duration;
    /**
     * Set true only by setAfterPlayerStart; pause requests set it from the listener's answer.
     */
    private boolean isPlaying;
    private ImageView iv_play;
    private AudioPlayerListener listener;
    private AudioPlayerHolder playerHolder;
    private ProgressBar preparingProgress;
    private AudioPlayerProgress progressBar;
    private TextView tv_duration;
    private TextView tv_has_played;
    private String voiceUrl;

    public interface AudioPlayerListener {
        boolean requirePause(String voiceUrl);

        void requireSeekProgress(String voiceUrl, int position);

        void requireStart(String voiceUrl, float targetProgress, boolean startByProgressBar);
    }

    public AudioPlayerLayout(Context context) {
        super(context);
        init(context);
    }

    public AudioPlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_audio_player, this);
        this.iv_play = (ImageView) findViewById(R.id.iv_play);
        this.preparingProgress = (ProgressBar) findViewById(R.id.progress_preparing);
        this.tv_has_played = (TextView) findViewById(R.id.tv_has_played);
        this.progressBar = (AudioPlayerProgress) findViewById(R.id.progress);
        this.progressBar.setAudioPlayerLayout(this);
        this.tv_duration = (TextView) findViewById(R.id.tv_duration);
        this.iv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean paused;
                // Taps during any clip's preparation are ignored, since the holder is shared by
                // all layouts.
                if (AudioPlayerLayout.this.unAllowControl()) {
                    return;
                }
                if (AudioPlayerLayout.this.isPlaying) {
                    AudioPlayerLayout.this.iv_play.setImageResource(R.mipmap.ic_play_arrow_blue_24dp);
                    if (AudioPlayerLayout.this.listener != null) {
                        paused = AudioPlayerLayout.this.listener.requirePause(AudioPlayerLayout.this.voiceUrl);
                        // If the listener reports no pause, because this clip was not the one
                        // playing, the flag stays true.
                        AudioPlayerLayout.this.isPlaying = !paused;
                        return;
                    }
                    return;
                }
                // The spinner shows until the holder calls setAfterPlayerStart or
                // setPauseIconAsActivityState.
                AudioPlayerLayout.this.preparingProgress.setVisibility(View.VISIBLE);
                AudioPlayerLayout.this.iv_play.setImageResource(R.mipmap.ic_pause_blue_24dp);
                if (AudioPlayerLayout.this.listener != null) {
                    float progress = AudioPlayerLayout.this.progressBar.getCurrentProgress();
                    boolean seekToProgress = true;
                    // A bar at 0 or exactly 1 asks for no seek, so a finished clip is not sent
                    // back to its end; for example 0.4 seeks, 1.0 does not.
                    if (progress == 0.0f || progress == 1.0f) {
                        seekToProgress = false;
                    }
                    AudioPlayerLayout.this.listener.requireStart(AudioPlayerLayout.this.voiceUrl, progress, seekToProgress);
                }
            }
        });
        this.progressBar.setProgressControlListener(new AudioPlayerProgress.ProgressControlListener() {
            @Override
            public void requireStart() {
                AudioPlayerLayout.this.iv_play.setImageResource(R.mipmap.ic_pause_blue_24dp);
                AudioPlayerLayout.this.preparingProgress.setVisibility(View.VISIBLE);
                if (AudioPlayerLayout.this.listener != null) {
                    // A start from the progress bar always seeks to the bar's current fraction.
                    AudioPlayerLayout.this.listener.requireStart(AudioPlayerLayout.this.voiceUrl, AudioPlayerLayout.this.progressBar.getCurrentProgress(), true);
                }
            }

            @Override
            public boolean requirePause() {
                boolean paused = false;
                AudioPlayerLayout.this.iv_play.setImageResource(R.mipmap.ic_play_arrow_blue_24dp);
                if (AudioPlayerLayout.this.listener != null) {
                    paused = AudioPlayerLayout.this.listener.requirePause(AudioPlayerLayout.this.voiceUrl);
                    AudioPlayerLayout.this.isPlaying = !paused;
                }
                return paused;
            }

            @Override
            public void requireSeek(float progress) {
                AudioPlayerLayout.this.setHasPlayText(AudioPlayerLayout.this.duration, progress);
                if (AudioPlayerLayout.this.listener != null) {
                    // The fraction is turned into milliseconds for the holder, for example 0.25 of
                    // 30000 ms gives 7500.
                    AudioPlayerLayout.this.listener.requireSeekProgress(AudioPlayerLayout.this.voiceUrl, (int) (AudioPlayerLayout.this.duration * progress));
                }
            }
        });
    }

    public void setAudioPlayerListener(AudioPlayerListener listener) {
        this.listener = listener;
    }

    /**
     * The duration string is whole seconds and is formatted straight away; Integer.parseInt throws
     * NumberFormatException if it is not numeric. playerHolder must be set here before any tap
     * reaches unAllowControl.
     */
    public void setData(String voiceUrl, String duration, AudioPlayerHolder playerHolder) {
        this.voiceUrl = voiceUrl;
        this.playerHolder = playerHolder;
        this.tv_duration.setText(formatTimeString(Integer.parseInt(duration)));
    }

    void setProgress(float progress, float bufferPercentage) {
        this.progressBar.setProgress(progress, bufferPercentage);
        setHasPlayText(this.duration, progress);
    }

    /**
     * Leaves the bar full while the elapsed text shows "00:00"; the next tap then sees a progress
     * of 1 and starts without a seek.
     */
    void setPlayComplete(int bufferPercentage) {
        this.progressBar.setProgress(1.0f, bufferPercentage);
        this.tv_has_played.setText("00:00");
        this.iv_play.setImageResource(R.mipmap.ic_play_arrow_blue_24dp);
        this.isPlaying = false;
    }

    void setPlayPause() {
        this.iv_play.setImageResource(R.mipmap.ic_play_arrow_blue_24dp);
        this.isPlaying = false;
    }

    String getVoiceUrl() {
        return this.voiceUrl;
    }

    /**
     * A positive duration in milliseconds is cached; -1, sent when resuming the same clip, keeps
     * the cached value.
     */
    void setAfterPlayerStart(int duration) {
        if (duration > 0) {
            this.duration = duration;
        }
        this.tv_duration.setText(formatTimeString(this.duration / 1000));
        this.isPlaying = true;
        this.preparingProgress.setVisibility(View.GONE);
    }

    boolean unAllowControl() {
        return this.playerHolder.isInPreparing();
    }

    /**
     * Both perform methods tap the play button, so they pass through the same preparing check and
     * listener calls as a user tap.
     */
    public void performPause() {
        LogUtil.d(getContext(), "AudioPlayerLayout", "performPause");
        if (this.isPlaying) {
            this.iv_play.performClick();
        }
    }

    public void performStart() {
        if (!this.isPlaying) {
            this.iv_play.performClick();
        }
    }

    /**
     * Used when the clip finished preparing while the activity was paused: shows the duration and
     * the play icon but leaves isPlaying false.
     */
    void setPauseIconAsActivityState(int duration) {
        if (duration > 0) {
            this.duration = duration;
        }
        this.tv_duration.setText(formatTimeString(this.duration / 1000));
        this.iv_play.setImageResource(R.mipmap.ic_play_arrow_blue_24dp);
        this.preparingProgress.setVisibility(View.GONE);
    }

    /**
     * Takes whole seconds: 125 gives "02:05", 45 gives "00:45" and 7 gives "00:07"; minutes above
     * 99 use more digits, so 6000 gives "100:00".
     */
    private String formatTimeString(int time) {
        String timestr;
        if (time >= 60) {
            int minutes = time / 60;
            int sec = time % 60;
            String minutesStr = minutes > 9 ? String.valueOf(minutes) : TextUtils.concat("0", String.valueOf(minutes)).toString();
            String secStr = sec > 9 ? String.valueOf(sec) : TextUtils.concat("0", String.valueOf(sec)).toString();
            timestr = TextUtils.concat(minutesStr, ":", secStr).toString();
        } else if (time > 9) {
            timestr = TextUtils.concat("00:", String.valueOf(time)).toString();
        } else {
            timestr = TextUtils.concat("00:0", String.valueOf(time)).toString();
        }
        return timestr;
    }

    private void setHasPlayText(int duration, float progress) {
        // Milliseconds times fraction, divided by 1000 and truncated: a duration of 30000 at 0.5
        // shows "00:15".
        String timestr = formatTimeString((int) ((duration * progress) / 1000.0f));
        this.tv_has_played.setText(timestr);
    }
}
