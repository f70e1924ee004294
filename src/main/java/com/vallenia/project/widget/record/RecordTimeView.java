package com.vallenia.project.widget.record;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Stopwatch of a recording, shown as "mm:ss". While it runs it ticks every TICK_PERIOD
 * milliseconds and hands the recorded time to its TimeCountListener, which samples the volume
 * on each tick. stop() keeps the time, start() goes on from it, and reset() returns to 00:00.
 */
public class RecordTimeView extends TextView {

    private static final long TICK_PERIOD = 100;

    private final Handler handler = new Handler();
    private TimeCountListener listener;
    // Time counted by earlier runs, and the start of the current run (0 when stopped).
    private long accumulated;
    private long runStart;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long time = getCurrentTime();
            showTime(time);
            if (listener != null)
                listener.count(time);
            handler.postDelayed(this, TICK_PERIOD);
        }
    };

    public RecordTimeView(Context context) {
        super(context);
        showTime(0);
    }

    public RecordTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        showTime(0);
    }

    public void setTimeCountListener(TimeCountListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (runStart != 0)
            return;
        runStart = SystemClock.elapsedRealtime();
        handler.post(tick);
    }

    public void stop() {
        if (runStart == 0)
            return;
        accumulated += SystemClock.elapsedRealtime() - runStart;
        runStart = 0;
        handler.removeCallbacks(tick);
        showTime(accumulated);
    }

    public void reset() {
        handler.removeCallbacks(tick);
        runStart = 0;
        accumulated = 0;
        showTime(0);
    }

    public long getCurrentTimeInSeconds() {
        return getCurrentTime() / 1000;
    }

    private long getCurrentTime() {
        if (runStart == 0)
            return accumulated;
        return accumulated + SystemClock.elapsedRealtime() - runStart;
    }

    private void showTime(long time) {
        long seconds = time / 1000;
        setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
    }

    // A view taken off the screen stops ticking, so its handler does not keep running.
    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }
}
