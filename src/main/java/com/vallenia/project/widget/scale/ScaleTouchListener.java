package com.vallenia.project.widget.scale;

import android.view.MotionEvent;
import android.view.View;

/**
 * Press feedback for small icon buttons: the view shrinks while a finger is on it and springs
 * back when the finger lifts or the gesture is cancelled. The event is not consumed, so the
 * view's click listener still fires.
 */
public class ScaleTouchListener implements View.OnTouchListener {

    private static final float PRESSED_SCALE = 0.85f;
    private static final long DURATION = 100;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(DURATION).start();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.animate().scaleX(1f).scaleY(1f).setDuration(DURATION).start();
                break;
        }
        return false;
    }
}
