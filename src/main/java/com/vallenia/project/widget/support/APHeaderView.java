package com.vallenia.project.widget.support;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A header at the top of a CoordinatorLayout that scrolls away as the list below it scrolls up,
 * down to its minimum height ({@code android:minHeight}), which stays. Its {@link Behavior}
 * collapses it from the nested scroll of the list before the list itself moves; the list's
 * layout manager expands it again (through {@link Behavior#scroll}) once the list can scroll no
 * further down, and {@link Behavior#checkSnap} settles it fully open or closed when the list
 * stops. The content below it takes {@link ContentBehavior}
 * ({@code app:layout_behavior="com.vallenia.project.widget.support.APHeaderView$ContentBehavior"})
 * to follow its bottom edge.
 */
@CoordinatorLayout.DefaultBehavior(APHeaderView.Behavior.class)
public class APHeaderView extends LinearLayout {

    public APHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * The behavior the CoordinatorLayout has given this header, or null before it has laid it
     * out.
     */
    public Behavior getBehavior() {
        if (!(getLayoutParams() instanceof CoordinatorLayout.LayoutParams)) {
            return null;
        }
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) getLayoutParams()).getBehavior();
        return behavior instanceof Behavior ? (Behavior) behavior : null;
    }

    /**
     * How far the header can move up: its height less the part that stays.
     */
    public int getScrollRange() {
        return Math.max(0, getHeight() - ViewCompat.getMinimumHeight(this));
    }

    public static class Behavior extends CoordinatorLayout.Behavior<APHeaderView> {

        /**
         * The header's current offset from its laid-out top: 0 when open, -range when closed.
         */
        private int offset;
        private ValueAnimator snapAnimator;

        public Behavior() {
        }

        public Behavior(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean onLayoutChild(CoordinatorLayout parent, APHeaderView child, int layoutDirection) {
            parent.onLayoutChild(child, layoutDirection);
            offset = Math.max(offset, -child.getScrollRange());
            ViewCompat.offsetTopAndBottom(child, offset);
            return true;
        }

        @Override
        public boolean onStartNestedScroll(CoordinatorLayout parent, APHeaderView child, View directTargetChild,
                                           View target, int axes, int type) {
            boolean vertical = (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
            if (vertical && snapAnimator != null) {
                snapAnimator.cancel();
            }
            return vertical;
        }

        /**
         * A list scrolling up first closes the header.
         */
        @Override
        public void onNestedPreScroll(CoordinatorLayout parent, APHeaderView child, View target, int dx, int dy,
                                      int[] consumed, int type) {
            if (dy > 0) {
                consumed[1] = scroll(parent, child, dy, -child.getScrollRange(), 0);
            }
        }

        /**
         * Moves the header by dy (positive closes it), keeping its offset within [minOffset,
         * maxOffset], and returns the part of dy that it took.
         */
        public int scroll(CoordinatorLayout parent, APHeaderView header, int dy, int minOffset, int maxOffset) {
            int newOffset = Math.max(minOffset, Math.min(maxOffset, offset - dy));
            int consumed = offset - newOffset;
            setOffset(parent, header, newOffset);
            return consumed;
        }

        /**
         * Settles a half-open header at the nearer end, open or closed.
         */
        public void checkSnap(final CoordinatorLayout parent, final APHeaderView header) {
            int range = header.getScrollRange();
            if (offset == 0 || offset == -range) {
                return;
            }
            int target = offset < -range / 2 ? -range : 0;
            if (snapAnimator != null) {
                snapAnimator.cancel();
            }
            snapAnimator = ValueAnimator.ofInt(offset, target);
            snapAnimator.setDuration(200);
            snapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setOffset(parent, header, (Integer) animation.getAnimatedValue());
                }
            });
            snapAnimator.start();
        }

        private void setOffset(CoordinatorLayout parent, APHeaderView header, int newOffset) {
            if (newOffset == offset) {
                return;
            }
            ViewCompat.offsetTopAndBottom(header, newOffset - offset);
            offset = newOffset;
            parent.dispatchDependentViewsChanged(header);
        }
    }

    /**
     * For the view below the header: it is laid out from the header's bottom edge, follows it as
     * it moves, and is as tall as the space left under the header's part that stays.
     */
    public static class ContentBehavior extends CoordinatorLayout.Behavior<View> {

        public ContentBehavior(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
            return dependency instanceof APHeaderView;
        }

        private APHeaderView findHeader(CoordinatorLayout parent, View child) {
            for (View dependency : parent.getDependencies(child)) {
                if (dependency instanceof APHeaderView) {
                    return (APHeaderView) dependency;
                }
            }
            return null;
        }

        @Override
        public boolean onMeasureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec,
                                      int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
            APHeaderView header = findHeader(parent, child);
            if (header == null) {
                return false;
            }
            int height = View.MeasureSpec.getSize(parentHeightMeasureSpec) - ViewCompat.getMinimumHeight(header);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(Math.max(0, height), View.MeasureSpec.EXACTLY);
            parent.onMeasureChild(child, parentWidthMeasureSpec, widthUsed, heightSpec, heightUsed);
            return true;
        }

        @Override
        public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
            parent.onLayoutChild(child, layoutDirection);
            APHeaderView header = findHeader(parent, child);
            if (header != null) {
                ViewCompat.offsetTopAndBottom(child, header.getBottom() - child.getTop());
            }
            return true;
        }

        @Override
        public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
            ViewCompat.offsetTopAndBottom(child, dependency.getBottom() - child.getTop());
            return true;
        }
    }
}
