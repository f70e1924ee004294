package com.vallenia.project.widget.recyclerview;

import android.support.v7.widget.RecyclerView;

/**
 * Reports the direction a list scrolls in, once it has moved more than a threshold (in pixels)
 * that way: {@link #onScrollUp} when the content moves up (the finger goes up), {@link
 * #onScrollDown} when it moves down. A change of direction starts the count again.
 */
public abstract class RecyclerViewDetector extends RecyclerView.OnScrollListener {

    private final int threshold;
    private int scrolled;

    public RecyclerViewDetector(int threshold) {
        this.threshold = threshold;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy == 0) {
            return;
        }
        if ((dy > 0) != (scrolled > 0)) {
            scrolled = 0;
        }
        scrolled += dy;
        if (scrolled > threshold) {
            scrolled = 0;
            onScrollUp();
        } else if (scrolled < -threshold) {
            scrolled = 0;
            onScrollDown();
        }
    }

    protected abstract void onScrollUp();

    protected abstract void onScrollDown();
}
