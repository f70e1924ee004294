/*
 * Adds a host-set listener with scrollUp and scrollDown callbacks; subclasses reach it through the
 * protected field, which stays null until the host sets it.
 */
package com.vallenia.project.base;

/**
 * 列表滑动时把滑动方向通知宿主的Fragment基类（宿主据此隐藏或显示标题栏）
 */
public abstract class BaseFragmentWithScroll extends BaseFragment {

    /**
     * 宿主设置的监听，未设置时为null
     */
    protected ScrollStateChangeListener listener;

    public void setScrollStateChangeListener(ScrollStateChangeListener listener) {
        this.listener = listener;
    }

    public interface ScrollStateChangeListener {
        void scrollUp();

        void scrollDown();
    }
}
