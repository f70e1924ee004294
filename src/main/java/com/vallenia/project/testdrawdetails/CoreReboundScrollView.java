/*
 * Lets the first child be pulled past the top or bottom edge by half the finger's travel, then
 * animates it back on release. dispatchTouchEvent records on ACTION_DOWN whether each edge is
 * reached. It moves the child by re-laying it out relative to originalRect on ACTION_MOVE, and it
 * restores the layout on ACTION_UP, calling the InterfaceRoundScrollView refresh callback first.
 * originalRect is refreshed on every onLayout and acts as the resting place for both the drag and
 * the bounce. Every event is still passed to the parent so normal scrolling goes on.
 */
package com.vallenia.project.testdrawdetails;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;

/**
 * 带回弹效果的 ScrollView
 */
public class CoreReboundScrollView extends CoreTitleScrollListennerView {
    protected static final String TAG = "CoreReboundScrollView";
    /**
     * Length of the bounce-back animation in milliseconds.
     */
    protected static final int ANIM_TIME = 300;
    /**
     * Share of finger travel applied to the content; a 200px drag moves it 100px.
     */
    protected static final float MOVE_FACTOR = 0.5f;
    protected View contentView;
    protected float startY;
    /**
     * Resting bounds of the content, taken from the last real layout; drag offsets are added to it
     * and release restores it.
     */
    protected Rect originalRect = new Rect();
    protected boolean canPullDown = false;
    protected boolean canPullUp = false;
    protected boolean isMoved = false;
    protected InterfaceRoundScrollView mInterfaceRoundScrollView;

    public CoreReboundScrollView(Context context) {
        super(context);
    }

    public CoreReboundScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the first child is tracked, and only when children exist at inflation; otherwise
     * contentView stays null and every touch takes the parent's path unchanged.
     */
    @Override
    protected void onFinishInflate() {
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
        super.onFinishInflate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (contentView == null) {
            return;
        }
        // Recorded after super.onLayout so it holds the child's settled position, which drag and
        // release both measure from.
        originalRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());
    }

    public void setInterfaceRoundScrollView(InterfaceRoundScrollView clint) {
        this.mInterfaceRoundScrollView = clint;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (contentView == null) {
            return super.dispatchTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                if (isMoved) {
                    if (mInterfaceRoundScrollView != null) {
                        // Fires on every release that followed a drag, before the bounce starts,
                        // whichever edge was pulled.
                        mInterfaceRoundScrollView.refresh();
                    }

                    // The deltas are read before the layout below is reset. With the content's
                    // resting top at 0 they equal the drag offset and zero, so the content is
                    // drawn sliding from its dragged place back to rest.
                    TranslateAnimation anim = new TranslateAnimation(
                            0, 0, contentView.getTop(), originalRect.top);
                    anim.setDuration(ANIM_TIME);
                    contentView.startAnimation(anim);
                    // 设置回到正常的布局位置
                    contentView.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
                    canPullDown = false;
                    canPullUp = false;
                    isMoved = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (canPullDown || canPullUp) {
                    // Measured from startY, the point where the edge was first reached, so the
                    // offset starts at zero at the edge.
                    int deltaY = (int) (ev.getY() - startY);
                    boolean shouldMove = (canPullDown && deltaY > 0)// 可以下拉，并且手指向下移动
                            || (canPullUp && deltaY < 0)// 可以上拉，并且手指向上移动
                            || (canPullUp && canPullDown);// 既可以上拉也可以下拉（这种情况出现在ScrollView包裹的控件比ScrollView还小）
                    if (shouldMove) {
                        int offset = (int) (deltaY * MOVE_FACTOR);
                        contentView.layout(originalRect.left, originalRect.top + offset, originalRect.right,
                                originalRect.bottom + offset);
                        isMoved = true;// 记录移动了布局
                    }
                } else {
                    // If no edge was reachable when the gesture started, the start point and flags
                    // are taken again on each move, so a scroll that reaches an edge mid-gesture
                    // starts the rebound there without a jump.
                    startY = ev.getY();
                    canPullDown = isCanPullDown();
                    canPullUp = isCanPullUp();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                canPullDown = isCanPullDown();
                canPullUp = isCanPullUp();
                startY = ev.getY();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * 是否可以下拉，当ScrollView滑到顶部的时候可以下拉
     */
    public boolean isCanPullDown() {
        // Also true when the visible bottom lies past the content, which happens when the content
        // is shorter than the view.
        return getScrollY() == 0
                || contentView.getHeight() < getHeight() + getScrollY();
    }

    /**
     * 是否可以上拉，当ScrollView滑到底部的时候可以上拉
     */
    public boolean isCanPullUp() {
        // True at the bottom; for example a view 800px high showing 2000px of content, scrolled to
        // 1200, gives 2000 <= 2000.
        return contentView.getHeight() <= getHeight() + getScrollY();
    }

    public interface InterfaceRoundScrollView {
        //刷新回调
        public void refresh();
    }
}
