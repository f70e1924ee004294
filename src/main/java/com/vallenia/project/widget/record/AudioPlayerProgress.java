/*
 * Draws a horizontal seek bar with a buffered segment, a played segment and a round thumb, and
 * turns touches on it into seek requests. onLayout fixes the track ends, inset by the thumb
 * radius, and onDraw places both segments and the thumb from the shared progress and
 * bufferedPercentage fractions. A touch asks the listener to pause on DOWN, seeks on DOWN and
 * every MOVE, and asks it to start on UP, or on CANCEL only if DOWN paused. Touches are ignored
 * while an attached AudioPlayerLayout reports that control is not allowed.
 */
package com.vallenia.project.widget.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 播放、录音页进度条
 */

public class AudioPlayerProgress  extends View {
    public AudioPlayerProgress(Context context) {
        super(context);
        init();
    }

    public AudioPlayerProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 指示器相关属性
     * */
    private int indicatorRadius = 16;
    private int indicatorColor = Color.parseColor("#3fbbcc");
    private Paint indicatorPaint;
    /**
     * 进度条相关属性
     */
    private int progressThick = 8;
    private int progressBgColor = Color.parseColor("#0f000000");
    private int secondaryProgressColor = Color.parseColor("#36000000");
    private int progressColor = Color.parseColor("#3fbbcc");
    private Paint progressPaint;
    /**
     * 两个进度条长度,x坐标开始值和结束值,y坐标
     */
    private int progressEndX;
    private int progressStartX;
    private int progressY;
    private int progressTotalLength;
    /**
     * Played fraction; both setters keep it within 0..1, and drawing multiplies it by the track
     * length to get a pixel offset.
     */
    private float progress;//下面计算的原因设置成float格式
    /**
     * Buffered fraction in 0..1, changed only by the public two-argument setProgress.
     */
    private float bufferedPercentage;

    /**
     * 初始化
     */
    private void init() {
        indicatorPaint = new Paint();
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setColor(indicatorColor);
        indicatorPaint.setAntiAlias(true);

        progressPaint = new Paint();
        // Only the width is fixed here; drawProgress sets the colour again before each of its
        // three lines.
        progressPaint.setStrokeWidth(progressThick);

        setOnTouchListener(touchListener);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        final int width = getWidth();
        final int height = getHeight();
        /**
         * 初始化进度条的位置
         */
        progressStartX = indicatorRadius;
        // The track is inset by indicatorRadius at both ends, so a 400 px wide view gives start
        // 16, end 384 and length 368, and the thumb drawn at either end stays inside the view.
        progressEndX = width - indicatorRadius;
        progressTotalLength = width - indicatorRadius * 2;
        // Vertical centre shared by all three track lines and the thumb.
        progressY = height / 2;
    }
    // Whether the DOWN of the current gesture paused playing audio.
    private boolean pausedOnDown;
    /**
     * Returning true keeps MOVE and UP coming after DOWN; returning false on DOWN while control is
     * disallowed means no later event of that gesture reaches this listener.
     */
    private View.OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(unAllowControl())
                return false;
            int action = event.getAction();
            int x = (int) event.getX();
            // Converted before the switch so DOWN and MOVE use the same clamped fraction.
            float controlProgress = getSeekPercentageOfPos(x);
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    // The thumb moves locally first, so it follows the finger even with no
                    // listener set.
                    setProgress(controlProgress);
                    if (listener != null) {
                        // Remembered so that CANCEL can tell whether this gesture paused playback.
                        pausedOnDown = listener.requirePause();
                        listener.requireSeek(controlProgress);
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    setProgress(controlProgress);
                    if (listener != null) {
                        listener.requireSeek(controlProgress);
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    // A gesture taken over by a scrolling parent resumes only what DOWN paused.
                    if (listener != null && pausedOnDown) {
                        listener.requireStart();
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    if (listener != null) {
                        listener.requireStart();
                    }
                    break;
                }
            }
            return true;
        }

        // Clamps x to the track, then maps it linearly: with start 16 and length 368, x = 200
        // gives (200 - 16) / 368 = 0.5, and touches left of 16 or right of 384 give 0 and 1.
        private float getSeekPercentageOfPos(int x) {
            x = Math.max(progressStartX, x);
            x = Math.min(progressEndX, x);
            return Math.min(1, Math.max((float)(x - progressStartX) / progressTotalLength, 0));
        }
    };


    /**
     * 绘制相关
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawProgress(canvas);
        drawIndicator(canvas);
    }
    private void drawProgress(Canvas canvas) {
        // Three lines are drawn from the same start, each over the last: full background, then
        // buffered, then played, so the played colour shows where they overlap.
        progressPaint.setColor(progressBgColor);
        canvas.drawLine(progressStartX, progressY, progressEndX, progressY, progressPaint);

        progressPaint.setColor(secondaryProgressColor);
        // With start 16, length 368 and bufferedPercentage 0.25, the buffered line ends at 16 + 92
        // = 108.
        int endX = (int) (progressStartX + progressTotalLength * bufferedPercentage);
        canvas.drawLine(progressStartX, progressY, endX, progressY, progressPaint);

        progressPaint.setColor(progressColor);
        endX = (int) (progressStartX + progressTotalLength * progress);
        canvas.drawLine(progressStartX, progressY, endX, progressY, progressPaint);
    }
    private void drawIndicator(Canvas canvas) {
        // Same formula as the played line's end, so the thumb centre sits on the played tip.
        int x = (int) (progressStartX + progressTotalLength * progress);
        canvas.drawCircle(x, progressY, indicatorRadius, indicatorPaint);
    }


    /**
     * 播放器拖动的监听
     * */
    private ProgressControlListener listener;
    public void setProgressControlListener(ProgressControlListener listener) {
        this.listener = listener;
    }
    public interface ProgressControlListener {
        /** Returns true when playing audio was paused. */
        boolean requirePause();
        /**
         * Called with a 0..1 fraction on every DOWN and MOVE.
         */
        void requireSeek(float percentage);
        void requireStart();
    }

    /**
     * 手动设置进度
     * */
    private void setProgress(float progress) {
        // Out-of-range values are dropped rather than clamped, and an unchanged value skips the
        // redraw.
        if(progress < 0 || progress > 1) return;
        if(this.progress == progress) return;
        this.progress = progress;
        invalidate();
    }


    /**
     * progress is taken as a 0..1 fraction but secondaryProgress as a 0..100 percentage; each is
     * applied only if it lies in 0..1 after scaling, so (0.3, 50) sets 0.3 and 0.5, while (1.5,
     * 50) keeps the old progress and still redraws for the buffer.
     */
    public void setProgress(float progress, float secondaryProgress) {
        boolean toInvalidate = false;
        secondaryProgress = secondaryProgress / 100;
        if(progress >= 0 && progress <= 1) {
            this.progress = progress;
            toInvalidate = true;
        }
        if(secondaryProgress >= 0 && secondaryProgress <= 1) {
            this.bufferedPercentage = secondaryProgress;
            toInvalidate = true;
        }
        if(toInvalidate) {
            invalidate();
        }
    }

    public float getCurrentProgress() {
        return progress;
    }

    public AudioPlayerLayout playerLayout;
    /**
     * With no layout attached, control is always allowed.
     */
    private boolean unAllowControl() {
        if (playerLayout != null) {
            return playerLayout.unAllowControl();
        }
        return false;
    }

    /**
     * Package-private, so only code in this package can attach the layout that touch handling
     * consults.
     */
    void setAudioPlayerLayout(AudioPlayerLayout playerLayout) {
        this.playerLayout = playerLayout;
    }
}
