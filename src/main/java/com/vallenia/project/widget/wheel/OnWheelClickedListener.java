package com.vallenia.project.widget.wheel;

/**
 * Interface for "Wheel clicked" event notification
 *
 */
public interface OnWheelClickedListener {
    /**
     * Notifies that wheel item has been clicked
     * @param wheel the wheel view whose state has changed
     * @param itemIndex the index of clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
