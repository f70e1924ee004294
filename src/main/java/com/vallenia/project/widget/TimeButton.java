package com.vallenia.project.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Button;

import com.vallenia.project.manager.GlobalInfoManager;

import java.util.HashMap;

/**
 * Button for asking a verification code. start() disables it and counts down, showing the
 * seconds left followed by the "after" text; when the time is up it shows the "before" text and
 * can be pressed again. The end of a running countdown is kept in GlobalInfoManager.timeButtonMap
 * under the screen's class name, so the screen opened again goes on with the same countdown.
 */
public class TimeButton extends Button {

    private static final long TICK_PERIOD = 1000;

    private final Handler handler = new Handler();
    private String textBefore = "";
    private String textAfter = "";
    private long length = 60 * 1000;
    private String key;
    // elapsedRealtime at which the countdown ends, 0 when none runs.
    private long endTime;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = endTime - SystemClock.elapsedRealtime();
            if (left <= 0) {
                finish();
                return;
            }
            // Rounded up, so a 60 s countdown starts at "60".
            setText((left + 999) / 1000 + textAfter);
            handler.postDelayed(this, Math.min(TICK_PERIOD, left));
        }
    };

    public TimeButton(Context context) {
        super(context);
    }

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Binds the button to its screen and resumes the countdown that screen left running.
     */
    public void onCreate(Activity activity) {
        if (GlobalInfoManager.timeButtonMap == null)
            GlobalInfoManager.timeButtonMap = new HashMap<>();
        key = activity.getClass().getName();
        Long savedEnd = GlobalInfoManager.timeButtonMap.get(key);
        if (savedEnd != null && savedEnd > SystemClock.elapsedRealtime()) {
            endTime = savedEnd;
            setEnabled(false);
            // Posted, so the texts set right after onCreate are used from the first tick on.
            handler.post(tick);
        } else {
            GlobalInfoManager.timeButtonMap.remove(key);
        }
    }

    public TimeButton setTextAfter(String textAfter) {
        this.textAfter = textAfter;
        return this;
    }

    public TimeButton setTextBefore(String textBefore) {
        this.textBefore = textBefore;
        if (endTime == 0)
            setText(textBefore);
        return this;
    }

    public TimeButton setLength(long length) {
        this.length = length;
        return this;
    }

    public void start() {
        endTime = SystemClock.elapsedRealtime() + length;
        if (key != null)
            GlobalInfoManager.timeButtonMap.put(key, endTime);
        setEnabled(false);
        handler.removeCallbacks(tick);
        tick.run();
    }

    private void finish() {
        endTime = 0;
        if (key != null)
            GlobalInfoManager.timeButtonMap.remove(key);
        setText(textBefore);
        setEnabled(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The end time stays in the map; only the ticking of this view stops.
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
