package com.vallenia.project.widget.wheel;

/**
 * Interface for views that respond a change of some {@link WheelView}. All views that use
 * {@link WheelView} as inner component should implement the interface.
 *
 */
public interface OnWheelChangedListener {
    /**
     * Callback method to be invoked when current item changed
     * @param wheel the wheel view whose state has changed
     * @param oldValue the old value of current item
     * @param newValue the new value of current item
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
