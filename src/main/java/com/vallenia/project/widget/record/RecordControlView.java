/*
 * Inflates a recording panel that switches between a single start/stop button and a group of
 * cancel, play and done actions, and forwards each tap to a RecordControlListener. The start
 * button reads its own label to decide what to do: "开始录音" calls start and switches to "结束", while
 * "结束" calls stop, restores "开始录音" and shows the action group. Cancel calls clear and brings back
 * the start button. Label, icon and visibility changes happen whether or not a listener is set.
 */
package com.vallenia.project.widget.record;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;

public class RecordControlView  extends FrameLayout {

    private RecordControlListener listener;

    private TextView tv_tape;
    private ImageView iv_state;
    private LinearLayout ll_start, ll_operate, ll_cancel, ll_play, ll_done;

    public RecordControlView(Context context) {
        super(context);
        init(context);
    }

    public RecordControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this as root attaches the layout's views to this FrameLayout, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_record_control, this);
        ll_start = findViewById(R.id.ll_start);
        tv_tape = findViewById(R.id.tv_tape);
        iv_state = findViewById(R.id.iv_state);
        ll_operate = findViewById(R.id.ll_operate);
        ll_cancel = findViewById(R.id.ll_cancel);
        ll_play = findViewById(R.id.ll_play);
        ll_done = findViewById(R.id.ll_done);
        ll_start.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text is the only record of recording state; any text other than the
                // two compared here makes a tap do nothing, so the label the layout starts with
                // must equal one of them for the button to respond.
                String state = tv_tape.getText().toString();
                if (TextUtils.equals(state, "开始录音")) {
                    if (listener != null) {
                        listener.start();
                    }
                    tv_tape.setText("结束");
                    iv_state.setImageResource(R.mipmap.ic_record_end_white_24dp);
                } else if (TextUtils.equals(state, "结束")) {
                    if (listener != null) {
                        listener.stop();
                    }
                    tv_tape.setText("开始录音");
                    iv_state.setImageResource(R.drawable.drawable_record_btn_inner);
                    showOperateLayout();
                }
            }
        });
        ll_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.clear();
                }
                showRecordLayout();
            }
        });
        ll_play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.play();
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

    public void setRecordControlListener(RecordControlListener listener) {
        this.listener = listener;
    }
    public interface RecordControlListener {
        void start();

        void stop();

        void play();

        void done();

        void clear();
    }

    private void showRecordLayout() {
        ll_start.setVisibility(View.VISIBLE);
        ll_operate.setVisibility(View.GONE);
    }

    private void showOperateLayout() {
        ll_start.setVisibility(View.GONE);
        ll_operate.setVisibility(View.VISIBLE);
    }
    /**
     * Same visibility switch as showRecordLayout, but without calling clear, and the button label
     * is left as it is.
     */
    public void reset() {
        ll_start.setVisibility(View.VISIBLE);
        ll_operate.setVisibility(View.GONE);
    }
}
