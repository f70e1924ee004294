package com.vallenia.project.widget.record;

/**
 * Receives the ticks of a running RecordTimeView.
 */
public interface TimeCountListener {
    /**
     * @param time milliseconds recorded so far
     */
    void count(long time);
}
