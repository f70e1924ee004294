/*
 * Pauses a VideoCutLoader while a RecyclerView scrolls and resumes it when scrolling stops, then
 * passes each scroll event on to an optional second listener, so one object can act as the view's
 * only scroll listener.
 */
package com.vallenia.project.widget.video;

import android.support.v7.widget.RecyclerView;

import com.vallenia.project.processor.video.VideoCutLoader;

class PauseOnScrollListener extends RecyclerView.OnScrollListener {

    private VideoCutLoader                imageLoader;
    private final boolean                 pauseOnScroll;
    private final boolean                 pauseOnFling;
    private final RecyclerView.OnScrollListener external;

    PauseOnScrollListener(VideoCutLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling, RecyclerView.OnScrollListener customListener) {
        this.imageLoader = imageLoader;
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
        external = customListener;
    }

    @Override

    public void onScrolled(RecyclerView view, int dx, int dy) {
        if (external != null) {
            external.onScrolled(view, dx, dy);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView view, int scrollState) {
        // Returning to idle always resumes the loader, whatever the flags say; dragging and
        // settling pause it only when their flag is set.
        switch (scrollState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                imageLoader.resume();
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                if (pauseOnScroll) {
                    imageLoader.pause();
                }
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                if (pauseOnFling) {
                    imageLoader.pause();
                }
                break;
        }
        // Forwarded after the loader has been paused or resumed, and skipped when no external
        // listener was given.
        if (external != null) {
            external.onScrollStateChanged(view, scrollState);
        }
    }
}
