/*
 * Plots microphone loudness as a scrolling line while recording. Each count callback reads the
 * recorder's peak amplitude, converts it to decibels and appends a point to a list capped by how
 * many 16 px steps fit right of the vertical axis, so the oldest points drop off the left.
 * startShowNew fades the view in and resumes sampling; stopShowNew stops sampling, clears the
 * points and fades out.
 */
package com.vallenia.project.widget.record;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;

// Show the volume line in recording period.
public class RecordShowView extends View
        implements TimeCountListener {

    /**
     * Points in arrival order, oldest first; the cap is set in onLayout and is 0 before that, so
     * points added earlier are discarded at once.
     */
    private LengthLimitList<SamplePoint> dbList;
    private MediaRecorder recorder;
    private int verticalPos;
    private int horizontalPos;
    // position of the horizontal axis, which draw dB samples of decibel.
    private float horizontalAxisMarginBottom = 0.95f;
    private float verticalAxisStartPos = 0.05f;
    private int axisColor = Color.WHITE;
    private int volumeLineColor = Color.WHITE;
    private int shadowColor = Color.parseColor("#20000000");
    private Paint axisPaint;
    private Paint volumeLinePaint;
    private Paint shadowPaint;
    // in dB from 0~150
    private final double MAX_DB_VALUE = 150.0;

    private int width;
    private int height;

    // Whether to stop adding data to dbList.
    private boolean stopGetNew;

    // Distance between 2 sample points, in pixels.
    private final int SAMPLE_POINT_SPACE = 16;

    private Path path;

    private ValueAnimator fadeOutAnimator;

    public RecordShowView(Context context) {
        super(context);
        init();
    }

    public RecordShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setAlpha(0);
        axisPaint = new Paint();
        axisPaint.setColor(axisColor);
        axisPaint.setStrokeWidth(1);

        volumeLinePaint = new Paint();
        volumeLinePaint.setColor(volumeLineColor);
        volumeLinePaint.setStrokeWidth(4);
        volumeLinePaint.setStyle(Paint.Style.STROKE);
        volumeLinePaint.setAntiAlias(true);

        shadowPaint = new Paint();
        shadowPaint.setColor(shadowColor);

        dbList = new LengthLimitList<>();
        path = new Path();
    }

    public void setRecorder(MediaRecorder mediaRecorder) {
        this.recorder = mediaRecorder;
    }

    @Override
    public void count(long time) {
        // Readings under 1 dB, including the 0 returned while stopped or without a recorder, add
        // no point.
        double db = getVolume();
        if (db < 1)
            return;
        dbList.add(new SamplePoint(time, db));
        invalidate();
    }

    private double getVolume() {
        if (stopGetNew)
            return 0;
        if (recorder == null)
            return 0;
        double maxAmplitude = recorder.getMaxAmplitude();
        if (maxAmplitude > 1) {
            // Converts amplitude to decibels as 20 log10; e.g. 1000 gives 60 dB, and the 16-bit
            // peak 32767 gives about 90 dB.
            double db = 20 * Math.log10(maxAmplitude);
            return db;
        }
        return 0;
    }

    public void startShowNew() {
        stopGetNew = false;
        fadeIn();
    }

    public void stopShowNew() {
        stopGetNew = true;
        // Clearing before the fade-out means the view fades with empty axes.
        dbList.clear();
        invalidate();
        fadeOut();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
        verticalPos = (int) (height * horizontalAxisMarginBottom);
        horizontalPos = (int) (width * verticalAxisStartPos);

        // How many sample points can show in this width
        int maxLength = (width - horizontalPos) / SAMPLE_POINT_SPACE;
        dbList.setMaxLength(maxLength);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(0, verticalPos, width, verticalPos, axisPaint);
        canvas.drawLine(horizontalPos, 0, horizontalPos, height, axisPaint);
        drawVolumeLine(canvas);
    }

    private void drawVolumeLine(Canvas canvas) {
        if (dbList == null || dbList.isEmpty())
            return;
        path.reset();
        int curX = horizontalPos;
        int curY = dbList.getFirst().verticalPosition;
        path.moveTo(curX, curY);
        int i = 1;
        for (; i < dbList.size(); i++) {
            // Points are placed left to right from the axis in fixed steps, so as the list drops
            // old points the line scrolls left.
            curX = i * SAMPLE_POINT_SPACE + horizontalPos;
            curY = dbList.get(i).verticalPosition;
            path.lineTo(curX, curY);
        }
        // The line is stroked before the closing segments are added, so only the shadow fill uses
        // them.
        canvas.drawPath(path, volumeLinePaint);

        // Draw a shadow under path.
        path.lineTo(curX, verticalPos);
        path.lineTo(horizontalPos, verticalPos);
        path.close();
        canvas.drawPath(path, shadowPaint);
    }

    class SamplePoint {
        long time;
        double db;
        int verticalPosition;

        SamplePoint(long time, double db) {
            this.time = time;
            this.db = db;
            // Fixed at creation from the current axis position: 0 dB sits on the axis and 150 dB
            // at the top; e.g. axis at 380 and 60 dB give 380 - 152 = 228.
            verticalPosition = (int) (verticalPos - verticalPos * (this.db / MAX_DB_VALUE));
        }
    }

    private void fadeIn() {
        // Fades from fully transparent or from a running fade-out, so a call during a running fade-in does nothing.
        boolean fadingOut = fadeOutAnimator != null && fadeOutAnimator.isRunning();
        if (fadingOut)
            fadeOutAnimator.cancel();
        if (!fadingOut && getAlpha() != 0d)
            return;
        ValueAnimator animator = ValueAnimator.ofFloat(getAlpha(), 1).setDuration(240);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedF = (float) animation.getAnimatedValue();
                setAlpha(animatedF);
            }
        });
        animator.start();
    }

    private void fadeOut() {
        // Only a fully visible view fades out; the animator is kept so fadeIn can cancel it midway
        // and resume from its current alpha.
        if (getAlpha() != 1d)
            return;
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0).setDuration(240);
        fadeOutAnimator = animator;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedF = (float) animation.getAnimatedValue();
                setAlpha(animatedF);
            }
        });
        animator.start();
    }

    // A list whose length never exceeds a certain value.
    class LengthLimitList<E> extends LinkedList<E> {
        private int maxLength;

        void setMaxLength(int maxLength) {
            this.maxLength = maxLength;
        }

        @Override
        public boolean add(E e) {
            boolean add = super.add(e);
            // Drops the oldest entries until the size is within the cap; with a cap of 0 the list
            // is emptied after every add.
            while (size() > maxLength) {
                removeFirst();
            }
            return add;
        }
    }

}
