/*
 * Turns scroll position changes into up or down callbacks for one registered
 * OnScrollUpAndDownListener. Each onScrollChanged compares the new top with the previous one and
 * ignores steps smaller than 4px. Removing the listener calls its reset first.
 */
package com.vallenia.project.testdrawdetails;

import android.content.Context;
import android.support.annotation.UiThread;
import android.util.AttributeSet;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * 监听滑动事件的 Scroll View
 */

public class CoreScrollListennerView extends ScrollView {
    private int mOldY;

    private OnScrollUpAndDownListener mOnScrollUpAndDownListener;

    public CoreScrollListennerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoreScrollListennerView(Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The difference is taken against this call's previous top, so each step is judged on its
        // own; a scroll of 3px per call never notifies.
        mOldY = oldt;
        int dy = t - mOldY;
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        int minimumVelocity = configuration.getScaledTouchSlop() / 4;
        //滑动距离的绝对值小于 4 时不触发
        if (Math.abs(dy) < 4) {
            return;
        }
        if (null != mOnScrollUpAndDownListener) {
            if (dy < 0) {
                mOnScrollUpAndDownListener.onScrollToDown();
                mOldY = t;
            } else {
                mOnScrollUpAndDownListener.onScrollToUp();
                mOldY = t;
            }
        }

    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    /**
     * 设置监听属性
     *
     * @param onScrollUpAndDownListener
     */
    public void setOnScrollUpAndDownListener(OnScrollUpAndDownListener onScrollUpAndDownListener) {
        mOnScrollUpAndDownListener = onScrollUpAndDownListener;
    }

    @UiThread
    public void removeScrollUpAndDownListener() {
        // Calls reset so the listener can clear its own state before it is dropped.
        if (null != mOnScrollUpAndDownListener) {
            mOnScrollUpAndDownListener.reset();
        }
        mOnScrollUpAndDownListener = null;
    }

    /**
     * 滚动/滑动监听
     */
    public interface OnScrollUpAndDownListener {
        /**
         * 滚动位置增大时回调
         */
        void onScrollToUp();

        /**
         * 滚动位置减小时回调
         */
        void onScrollToDown();

        /**
         * 移除监听时回调
         */
        void reset();
    }
}
