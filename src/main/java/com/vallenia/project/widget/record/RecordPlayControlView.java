/*
 * Inflates a playback bar with a play/pause toggle plus cancel and done, forwarding taps to a
 * ClickListener. The toggle keeps its state in its label text: "播放" calls play and switches to
 * "暂停" and the stop icon, and "暂停" calls pause and switches back. setInPlayState and
 * setInPauseState change only the icon and label, without calling the listener. performStart and
 * performPause go through a real click, so they do call it.
 */
package com.vallenia.project.widget.record;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;

public class RecordPlayControlView extends LinearLayout {

    private LinearLayout ll_cancel, ll_done, ll_start;
    private ImageView iv_state;
    private TextView tv_play;
    private ClickListener listener;
    public RecordPlayControlView(Context context) {
        super(context);
        init(context);
    }

    public RecordPlayControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_record_play_control, this);
        ll_cancel = findViewById(R.id.ll_cancel);
        ll_done = findViewById(R.id.ll_done);
        ll_start = findViewById(R.id.ll_start);
        iv_state = findViewById(R.id.iv_state);
        tv_play = findViewById(R.id.tv_play);

        ll_start.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any label other than the two compared makes the tap a no-op.
                String state = tv_play.getText().toString();
                if (TextUtils.equals(state, "播放")) {
                    if (listener != null) {
                        listener.play();
                    }
                    iv_state.setImageResource(R.mipmap.ic_record_end_white_24dp);
                    tv_play.setText("暂停");
                } else if (TextUtils.equals(state, "暂停")) {
                    if (listener != null) {
                        listener.pause();
                    }
                    iv_state.setImageResource(R.mipmap.ic_play_arrow_white_24dp);
                    tv_play.setText("播放");
                }
            }
        });

        ll_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.clear();
                }
            }
        });
        ll_done.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.done();
                }
            }
        });
    }

    public void setClickListener(ClickListener listener) {
        this.listener = listener;
    }

    public interface ClickListener {
        void play();

        void pause();

        void clear();

        void done();
    }

    /**
     * 切换到播放状态
     */
    public void setInPlayState() {
        iv_state.setImageResource(R.mipmap.ic_record_end_white_24dp);
        tv_play.setText("暂停");
    }

    /**
     * 切换到暂停状态
     */
    public void setInPauseState() {
        iv_state.setImageResource(R.mipmap.ic_play_arrow_white_24dp);
        tv_play.setText("播放");
    }

    /**
     * 触发开始播放状态
     */
    public void performStart() {
        // Clicks only while the label reads "播放", so calling it while already playing sends no
        // pause to the listener.
        String state = tv_play.getText().toString();
        if (TextUtils.equals(state, "播放")) {
            ll_start.performClick();
        }
    }

    /**
     * 触发暂停状态
     * */
    public void performPause() {
        // The mirror check: it clicks only while the label reads "暂停", so an already paused bar is
        // left alone and the listener gets no extra play call.
        String state = tv_play.getText().toString();
        if (TextUtils.equals(state, "暂停")) {
            ll_start.performClick();
        }
    }
}
