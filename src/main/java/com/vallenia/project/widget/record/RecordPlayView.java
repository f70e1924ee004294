/*
 * Draws a recorded clip's volume envelope under a time ruler and lets the user scrub playback by
 * touch. setPlayer stores the MediaPlayer and reads its duration, then a background task reduces
 * the clip's gain values to at most 100 points and requests a redraw; onDraw does nothing until a
 * player is set. startPlay begins a handler loop that polls the player position every 150 ms and
 * moves the progress line, and pausePlay, playComplete or destroy stop it. Touching pauses that
 * loop, maps the finger's x to progress and asks the PlayRequireListener to pause, seek and
 * restart the player.
 */
package com.vallenia.project.widget.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RecordPlayView extends View {
    /**
     * Gain values reduced by getSampleData to at most MAX_POINT_NUM entries; written on the
     * executor thread and read during drawing.
     */
    private int[] pickSamples;

    /**
     * Set once samplePointVerticalPos has been filled, after which those y positions are reused on
     * every draw.
     */
    private boolean isSampleVerticalPosComputed;
    private int[] samplePointVerticalPos;

    private int timeLineMarginHorizontal = 40;
    private int timelineScaleHeight = 24;
    // Margin between timeline scale text and line.
    private int timeLineScaleTextMargin = 4;
    /**
     * Size of a "00:00" label in the ruler paint, measured once in init and used to center each
     * label on its tick.
     */
    private int timeLineScaleTextWidth;
    private int timeLineScaleTextHeight;

    // The total height of timeline on the top. Doesn't include sample points height.
    private int timeLineTotalHeight;

    private int timeLineColor = Color.parseColor("#80ffffff");
    private Paint timeLinePaint;

    // At most 100 sample points
    private int MAX_POINT_NUM = 100;
    private int startPosX;
    private int endPosX;

    // The height available to draw samples.
    private int maxSampleHeight;
    private Path path;
    private final double MAX_SAMPLE_VALUE = 200d;
    private int volumeLineColor = Color.parseColor("#b0ffffff");
    private Paint volumeLinePaint;

    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private MediaPlayer player;

    /**
     * Clip length in milliseconds, read from the player in setPlayer; it chooses the tick count
     * and the label values.
     */
    private long duration;
    private int width;
    private int height;

    // current progress of playing, in range [0.0, 1.0]
    private float progress;

    private Paint progressLinePaint;
    private Paint progressShadowPaint;

    // Whether the user touch and drag the view.
    private boolean isDragging;

    private final int PROGRESS_CHANGE = 100;
    private final int PROGRESS_CHANGE_PERIOD = 150; // in milliseconds

    private PlayRequireListener listener;

    /**
     * Each PROGRESS_CHANGE message updates progress and reposts itself 150 ms later, so the loop
     * runs until the message is removed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PROGRESS_CHANGE:
                    setProgress();
                    sendEmptyMessageDelayed(PROGRESS_CHANGE, PROGRESS_CHANGE_PERIOD);
                    break;
            }
        }
    };

    private int progressLineColor = Color.WHITE;
    private int progressShadowColor = Color.parseColor("#20000000");

    public RecordPlayView(Context context) {
        super(context);
        init();
    }

    public RecordPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Builds the paints and measures the ruler label so timeLineTotalHeight is known before the
     * first layout; e.g. a label 14 px tall gives 24 + 14 + 8 = 46 px of ruler.
     */
    private void init() {
        timeLinePaint = new Paint();
        timeLinePaint.setStrokeWidth(1);
        timeLinePaint.setColor(timeLineColor);
        timeLinePaint.setTextSize(24);
        timeLinePaint.setAntiAlias(true);
        Rect rect = new Rect();
        timeLinePaint.getTextBounds("00:00", 0, 5, rect);
        timeLineScaleTextWidth = rect.width();
        timeLineScaleTextHeight = rect.height();
        timeLineTotalHeight = timelineScaleHeight + timeLineScaleTextHeight
                + timeLineScaleTextMargin * 2;

        path = new Path();
        volumeLinePaint = new Paint();
        volumeLinePaint.setStrokeWidth(2);
        volumeLinePaint.setColor(volumeLineColor);
        volumeLinePaint.setAntiAlias(true);
        volumeLinePaint.setStyle(Paint.Style.STROKE);

        progressLinePaint = new Paint();
        progressLinePaint.setStrokeWidth(2);
        progressLinePaint.setColor(progressLineColor);
        progressShadowPaint = new Paint();
        progressShadowPaint.setColor(progressShadowColor);

        setOnTouchListener(touchListener);
    }

    // Set player and sample path.
    public void setPlayer(MediaPlayer player, String samplePath) {
        if (player == null)
            return;
        this.player = player;
        duration = player.getDuration();
        // Reading the sample file runs on the executor thread, and the task calls postInvalidate
        // when done, so the envelope appears after the first draws.
        executor.execute(new GetSampleTask(samplePath));
        // Shutting down after queuing lets this one task finish while the executor accepts no
        // further tasks.
        executor.shutdown();
        invalidate();
    }

    public void destroy() {
        // shutdownNow interrupts a sample task that is still running, and removing pending
        // messages ends the progress loop.
        if (executor != null && !executor.isShutdown())
            executor.shutdownNow();
        if (mHandler != null)
            mHandler.removeMessages(PROGRESS_CHANGE);
    }

    public void startPlay() {
        if (mHandler != null)
            mHandler.sendEmptyMessage(PROGRESS_CHANGE);
    }

    public void pausePlay() {
        if (mHandler != null)
            mHandler.removeMessages(PROGRESS_CHANGE);
    }

    public void playComplete() {
        if (mHandler != null)
            mHandler.removeMessages(PROGRESS_CHANGE);
        // Forces the line to the right end, since the last polled position may fall short of the
        // duration.
        progress = 1;
        invalidate();
    }

    // Sync UI progress with the player's current position.
    private void setProgress() {
        if (player == null)
            return;
        // While the user drags, the touch position owns progress, so polled positions are ignored.
        if (isDragging)
            return;
        int curPosition = player.getCurrentPosition();
        int totalDuration = player.getDuration();
        // Guards the division below against a zero or negative duration.
        if (totalDuration <= 0)
            return;
        float autoProgress = ((float) curPosition) / totalDuration;
        if (autoProgress < 0 || autoProgress > 1)
            return;
        // If a reading above 0.99 repeats the current progress, it is snapped to 1 so the line
        // reaches the end.
        if (autoProgress > 0.99 && progress == autoProgress)
            autoProgress = 1;

        // Evade refreshing unnecessarily
        if (progress == autoProgress)
            return;
        progress = autoProgress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (player == null)
            return;
        // The shadow from drawPlayProgress is painted last so it dims the ruler and envelope to
        // the right of the progress line.
        drawTimeLine(canvas);
        drawVolumeLine(canvas);
        drawBottomLine(canvas);
        drawPlayProgress(canvas);
    }

    private void drawBottomLine(Canvas canvas) {
        canvas.drawLine(startPosX, height, endPosX, height, timeLinePaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
        // The drawable x range keeps a 40 px margin on both sides; sample height is whatever
        // remains below the ruler.
        startPosX = timeLineMarginHorizontal;
        endPosX = width - timeLineMarginHorizontal;
        maxSampleHeight = height - timeLineTotalHeight;
    }

    private void drawTimeLine(Canvas canvas) {
        canvas.drawLine(startPosX, 0, endPosX, 0, timeLinePaint);
        final int scaleNum = getTimeLineScaleNum();
        // Ticks are spread evenly between the margins; e.g. width 1080 with 6 ticks gives (1080 -
        // 80) / 5 = 200 px, so ticks at 40, 240, ..., 840.
        final int spaceWidth = (width - 2 * timeLineMarginHorizontal) / (scaleNum - 1);
        float startX = timeLineMarginHorizontal;
        float endY = timelineScaleHeight;
        int textY = timelineScaleHeight + timeLineScaleTextHeight + timeLineScaleTextMargin;
        int i = 0;
        for (; i < scaleNum - 1; i++) {
            float x = startX + i * spaceWidth;
            canvas.drawLine(x, 1, x, endY, timeLinePaint);
            int textX = (int) (x - timeLineScaleTextWidth / 2);
            canvas.drawText(getScaleText(i, scaleNum), textX, textY, timeLinePaint);
        }
        // The last tick sits at the exact right margin rather than at i * spaceWidth, so
        // truncation in spaceWidth cannot leave it short; its label shows the full duration.
        float lastLineX = width - timeLineMarginHorizontal;
        canvas.drawLine(lastLineX, 0, lastLineX, endY - 1, timeLinePaint);
        int textX = (int) (lastLineX - timeLineScaleTextWidth / 2);
        canvas.drawText(getScaleText(i, scaleNum), textX, textY, timeLinePaint);
    }

    // Get time line scale numbers according to duration
    private int getTimeLineScaleNum() {
        // Short clips get fewer ticks: under 4 s two, under 6 s four, otherwise six.
        if (duration < 4000)
            return 2;
        if (duration < 6000)
            return 4;
        return 6;
    }

    // Get certain scale text.
    private String getScaleText(int index, int scaleNum) {
        if (duration == 0 || scaleNum == 0)
            return "00:00";
        // Labels are multiples of duration / (scaleNum - 1), except the last, which uses the full
        // duration; e.g. 5000 ms with 4 ticks gives 1666 ms steps, so index 1 is 1666 ms, which
        // integer division makes 1 s ("00:01"), and index 3 is "00:05".
        long scaleDuration = duration / (scaleNum - 1);
        long millisecond;
        if (index != scaleNum - 1)
            millisecond = scaleDuration * index;
        else millisecond = duration;
        long second = Math.round(millisecond / 1000);
        return formatTimeString(second);
    }

    /**
     * Formats seconds as mm:ss with zero padding; e.g. 75 gives "01:15" and 7 gives "00:07", while
     * minutes above 99 print with more digits.
     */
    private String formatTimeString(long second) {
        if (second >= 60) {
            long min = second / 60;
            long sec = second % 60;
            String minString = min > 9 ? String.valueOf(min) :
                    TextUtils.concat("0", String.valueOf(min)).toString();
            String secString = sec > 9 ? String.valueOf(sec) :
                    TextUtils.concat("0", String.valueOf(sec)).toString();
            return TextUtils.concat(minString, ":", secString).toString();
        }
        if (second > 9)
            return TextUtils.concat("00:", String.valueOf(second)).toString();
        return TextUtils.concat("00:0", String.valueOf(second)).toString();
    }

    private void getSampleData(String path) {
        if (player == null) return;
        try {
            SoundFile soundFile = SoundFile.create(path);
            if (soundFile == null) {
                return;
            }
            int[] frameGains = soundFile.getFrameGains();
            // Drop leading frames with very small volume.
            int start = 0;
            // If every gain is below 5, start reaches the end and an empty array results, so no
            // envelope is drawn.
            while (start < frameGains.length && frameGains[start] < 5) {
                start++;
            }
            int validLength = frameGains.length - start;
            int[] validSample = new int[validLength];
            System.arraycopy(frameGains, start, validSample, 0, validLength);

            // Clips with at most MAX_POINT_NUM values keep them all; longer ones are thinned to
            // exactly MAX_POINT_NUM.
            pickSamples = validSample.length <= MAX_POINT_NUM ? validSample :
                    pickSamplesEvenly(validSample, MAX_POINT_NUM);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    class GetSampleTask implements Runnable {

        String path;

        GetSampleTask(String path) {
            this.path = path;
        }

        @Override
        public void run() {
            getSampleData(path);
            postInvalidate();
        }
    }

    // Pick from a sample array evenly to return certain size array's values.
    private int[] pickSamplesEvenly(int[] samples, int pickNum) {
        if (samples == null || samples.length == 0 || pickNum == 0)
            return new int[0];

        // Takes every evenStep-th element, rounded; e.g. 250 samples and 100 picks give step 2.5,
        // so indices 0, 3, 5, 8 and so on, and the last slot is then overwritten with the final
        // sample so the curve ends where the data ends.
        float evenStep = (float) samples.length / pickNum;
        int[] retSamples = new int[pickNum];
        for (int i = 0; i < pickNum; i++) {
            int targetPosition = Math.round(i * evenStep);
            // Stops if rounding reaches past the end; slots left unfilled stay 0 except the last.
            if (targetPosition >= samples.length)
                break;
            retSamples[i] = samples[targetPosition];
        }
        retSamples[pickNum - 1] = samples[samples.length - 1];
        return retSamples;
    }

    private void drawVolumeLine(Canvas canvas) {
        computeSampleVerticalPos();
        if (samplePointVerticalPos == null || samplePointVerticalPos.length <= 1)
            return;
        path.reset();
        int startX = timeLineMarginHorizontal;
        int endX = width - timeLineMarginHorizontal;
        // Points are spaced so the first sits on the left margin and the last on the right margin.
        float distanceRatio = (float) (width - 2 * timeLineMarginHorizontal)
                / (samplePointVerticalPos.length - 1);

        path.moveTo(startX, samplePointVerticalPos[0]);

        int i = 1;
        int targetX;
        for (; i < samplePointVerticalPos.length - 1; i++) {
            targetX = (int) (i * distanceRatio + timeLineMarginHorizontal);
            path.lineTo(targetX, samplePointVerticalPos[i]);
        }
        path.lineTo(endX, samplePointVerticalPos[samplePointVerticalPos.length - 1]);
        canvas.drawPath(path, volumeLinePaint);
    }

    private void computeSampleVerticalPos() {
        if (isSampleVerticalPosComputed)
            return;
        if (pickSamples == null || pickSamples.length == 0)
            return;
        samplePointVerticalPos = new int[pickSamples.length];
        for (int i = 0; i < samplePointVerticalPos.length; i++) {
            // Maps a gain to y inside the band below the ruler: 0 sits on the bottom edge and 200
            // reaches the top of the band; e.g. height 300 and maxSampleHeight 250 put a gain of
            // 100 at y 175.
            int vPos = height - (int) (((double) (maxSampleHeight * pickSamples[i]))
                    / MAX_SAMPLE_VALUE);
            samplePointVerticalPos[i] = vPos;
        }
        // Positions use the height from the first draw after samples arrive and are not recomputed
        // afterward.
        isSampleVerticalPosComputed = true;
    }

    private void drawPlayProgress(Canvas canvas) {
        // Converts progress in [0, 1] to x between the margins, then shades everything from there
        // to the right margin as not yet played.
        int startX = (int) (timeLineMarginHorizontal +
                (width - 2 * timeLineMarginHorizontal) * progress);
        canvas.drawLine(startX, 0, startX, height, progressLinePaint);
        canvas.drawRect(startX, 0,
                width - timeLineMarginHorizontal, height, progressShadowPaint);
    }

    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (player == null)
                return false;
            int action = event.getAction();
            int pos = (int) event.getX();
            switch (action) {
                // A press pauses the progress loop and the player and seeks at once; isDragging
                // keeps polling from overwriting the touch position.
                case MotionEvent.ACTION_DOWN:
                    isDragging = true;
                    pausePlay();
                    if (listener != null)
                        listener.requirePause();
                    setProgressAtPosition(pos);
                    break;
                // Release or cancel resumes both the progress loop and the player.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isDragging = false;
                    startPlay();
                    if (listener != null)
                        listener.requireStart();
                    break;
                case MotionEvent.ACTION_MOVE:
                    setProgressAtPosition(pos);
                    break;
            }
            // Returning true consumes the gesture so MOVE and UP events keep arriving.
            return true;
        }

        private void setProgressAtPosition(int pos) {
            progress = getProgressOfPosition(pos);
            invalidate();
            if (listener != null) {
                // Seek target in milliseconds; e.g. progress 0.5 of a 5000 ms clip asks for 2500.
                int targetPlayPosition = (int) (player.getDuration() * progress);
                listener.requireSeek(targetPlayPosition);
            }
        }

        private float getProgressOfPosition(int pos) {
            // Clamps x into the margins before scaling; e.g. width 1080 and x 540 give (540 - 40)
            // / 1000 = 0.5, and x 10 gives 0.
            int progressX = Math.min(width - timeLineMarginHorizontal,
                    Math.max(timeLineMarginHorizontal, pos));
            progressX -= timeLineMarginHorizontal;
            float retProgress = (float) progressX / (width - timeLineMarginHorizontal * 2);
            return Math.min(1, Math.max(0, retProgress));
        }
    };

    public void setPlayRequireListener(PlayRequireListener playRequireListener) {
        listener = playRequireListener;
    }

    /**
     * Callbacks through which the view asks its owner to control playback; the view itself only
     * reads position and duration from the MediaPlayer.
     */
    public interface PlayRequireListener {
        void requireSeek(int position);

        void requireStart();

        void requirePause();
    }

}
