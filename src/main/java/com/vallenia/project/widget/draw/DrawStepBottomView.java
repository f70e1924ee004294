/*
 * A bottom panel that shows a page label and step text and can be dragged within this view.
 * Touches are routed by screen position: events whose raw coordinates fall inside the content
 * panel go to a ViewDragHelper created on the inner drag frame, and all others get normal
 * FrameLayout handling. The helper's clamps limit the panel's top between fully shown and 134dp
 * shown. setContent sets the texts and then, after a post, pins the panel to the bottom with a
 * negative margin when it is taller than 134dp.
 */
package com.vallenia.project.widget.draw;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.util.DensityUtil;

public class DrawStepBottomView extends FrameLayout {

    private RelativeLayout ll_content;
    private TextView tv_page;
    private TextView tv_content;

    private ViewDragHelper mDrag;

    public DrawStepBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_draw_step_bottom, this);
        FrameLayout fl_drag = (FrameLayout) findViewById(R.id.fl_drag);
        ll_content = (RelativeLayout) findViewById(R.id.ll_content);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_page = (TextView) findViewById(R.id.tv_page);
        // The callback's getWidth, getHeight and getPaddingLeft calls refer to this outer view,
        // not to the drag frame the helper was created on.
        mDrag = ViewDragHelper.create(fl_drag, 1.0f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return true;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                final int leftBound = getPaddingLeft();
                // For example, with a 1080px view, a 1080px panel and no padding, both bounds are
                // 0, so the panel cannot move sideways.
                final int rightBound = getWidth() - ll_content.getWidth() - leftBound;
                final int newLeft = Math.min(Math.max(left, leftBound), rightBound);
                return newLeft;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // bottomBound is the top position at which the whole panel is visible, and
                // topBound is where only 134dp shows. For example, with a 1800px view, a 500px
                // panel and 134dp equal to 402px, the top is kept within 1300 to 1398. If the
                // panel is shorter than 134dp, the min picks topBound.
                final int bottomBound = getHeight() - ll_content.getHeight();
                final int topBound = getHeight() - DensityUtil.dp2px(getContext(), 134);
                final int newTop = Math.min(Math.max(top, bottomBound), topBound);
                return newTop;
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                super.onViewReleased(releasedChild, xvel, yvel);
            }
        });
        mDrag.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    /**
     * Only presses inside the panel can be intercepted for dragging. Raw coordinates are used
     * because isTouchPointInView compares them against getLocationOnScreen.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isTouchPointInView(ll_content, ev.getRawX(), ev.getRawY())) {
            return mDrag.shouldInterceptTouchEvent(ev);
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }


    /**
     * Inclusive test against the view's on-screen rectangle, which is sized from its measured
     * width and height. A null view counts as a miss.
     */
    private boolean isTouchPointInView(View view, float x, float y) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        if (y >= top && y <= bottom && x >= left
                && x <= right) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event inside the panel is consumed, even when the helper throws. The exception is
        // only printed.
        if (isTouchPointInView(ll_content, event.getRawX(), event.getRawY())) {
            try {
                mDrag.processTouchEvent(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    public void setContent(String page, String content) {
        tv_page.setText(page);
        tv_content.setText(content);

        // Deferred with post so that the panel's height is read after the new text has had a
        // chance to be laid out.
        post(new Runnable() {
            @Override
            public void run() {
                int height = ll_content.getHeight();
                // 底部最小高度134dp
                int bottomHeight = DensityUtil.dp2px(getContext(), 134);
                // The margin is never positive. For example, with a 500px panel and 134dp equal to
                // 402px, the margin is -98, which pushes the panel down until only 402px shows. A
                // 300px panel gets a margin of 0.
                int margin = Math.min(0, bottomHeight - height);
                // These new params replace the panel's params from the layout with full width,
                // wrap-content height and bottom gravity.
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                flp.gravity = Gravity.BOTTOM;
                flp.setMargins(0, 0, 0, margin);
                ll_content.setLayoutParams(flp);
            }
        });
    }

}
