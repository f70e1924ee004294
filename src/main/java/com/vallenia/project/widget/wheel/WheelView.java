/*
 * Shows an adapter's items as a scrolling picker. Touch gestures and Scroller steps all pass pixel
 * deltas to moveBy, which clamps the scroll position and makes the item nearest to it current,
 * notifying the change listeners. onMeasure builds a window of item views around the current item
 * and measures them, and the first one's height becomes the height of every slot. onDraw shifts
 * that window so the scroll position lands in the middle. position, itemHeight, currentItem and
 * firstItem are shared by all of these, and any movement waits until itemHeight is positive.
 */
package com.vallenia.project.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.widget.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A vertical picker wheel. It shows five items of its adapter, the current one in the middle
 * between two lines. Dragging and flinging scroll it; when it stops it settles on the nearest
 * item. Changing listeners hear every change of the current item, scrolling listeners the start
 * and end of each scroll, clicking listeners a tap on an item.
 */
public class WheelView extends View {

    /**
     * Sets the measured height (five slots) and, through buildItems, a window of 5 / 2 + 1 = 3
     * items on each side of the current one.
     */
    private static final int VISIBLE_ITEMS = 5;
    /**
     * Duration in milliseconds of the Scroller animation that snaps onto an item.
     */
    private static final int SETTLE_DURATION = 300;

    private WheelViewAdapter viewAdapter;
    private int currentItem;

    /**
     * Scroll position in pixels from the middle of item 0; the current item is the one nearest
     * to it.
     */
    private int position;
    /**
     * Stays 0 until the items are measured, and most movement is skipped while it is 0.
     */
    private int itemHeight;
    /**
     * Set between the started and finished calls to the scrolling listeners, so each is sent once
     * per scroll.
     */
    private boolean scrolling;
    /**
     * While a finger is down, scrollStep stops stepping the Scroller.
     */
    private boolean touching;

    /**
     * The views of the items around the current one, from firstItem on, laid out one under the
     * other; they are drawn, not attached.
     */
    private final LinearLayout itemsLayout;
    /**
     * Adapter index of the first child of itemsLayout; it may be negative, where empty items fill
     * the slots.
     */
    private int firstItem;
    /**
     * Item count at the last build, which recycleItems uses to tell real items from empty ones.
     */
    private int builtItemsCount;
    /**
     * Real item views and empty ones are pooled apart, so each goes back to the adapter method
     * that made it.
     */
    private final LinkedList<View> recycledItems = new LinkedList<>();
    private final LinkedList<View> recycledEmptyItems = new LinkedList<>();

    private final Paint linePaint = new Paint();
    private final GestureDetector gestureDetector;
    private final Scroller scroller;
    /**
     * The Scroller's previous Y, so each step moves only by the difference.
     */
    private int lastScrollerY;
    /**
     * Keeps scrollStep posted at most once per frame.
     */
    private boolean stepPosted;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged();
        }

        @Override
        public void onInvalidated() {
            dataChanged();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        linePaint.setColor(getResources().getColor(R.color.wheelview_line));
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics()));
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true here is what lets the detector go on to report scrolls and
                // flings.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startScrolling();
                // distanceY is the previous Y minus the current Y, so a finger moving up gives a
                // positive delta, towards later items.
                moveBy(Math.round(distanceY));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                startScrolling();
                lastScrollerY = position;
                // The velocity is negated for the same reason, and the fling is bounded to the
                // first and last item's positions.
                scroller.fling(0, position, 0, (int) -velocityY, 0, 0, 0, getMaxPosition());
                postScrollStep();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (itemHeight > 0 && viewAdapter != null) {
                    // Adds the tap's offset from the middle to how far the scroll sits from the
                    // current item's rest. With itemHeight 50, height 500, the wheel at rest and a
                    // tap at y 340, fromMiddle is 90, and round(1.8) picks currentItem + 2.
                    float fromMiddle = e.getY() - getHeight() / 2f + (position - currentItem * itemHeight);
                    int index = currentItem + Math.round(fromMiddle / itemHeight);
                    // Taps on the empty slots beyond either end are ignored.
                    if (index >= 0 && index < viewAdapter.getItemsCount()) {
                        for (OnWheelClickedListener listener : clickingListeners) {
                            listener.onItemClicked(WheelView.this, index);
                        }
                    }
                }
                return true;
            }
        });
    }

    // ---- adapter ----

    private void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            // The previous adapter's changes must no longer rebuild this wheel.
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // Pooled views came from the previous adapter and may not suit the new one.
        recycledItems.clear();
        recycledEmptyItems.clear();
        itemsLayout.removeAllViews();
        dataChanged();
    }

    /**
     * Shows the texts of a {@link WheelAdapter}, each centred in a line wide enough for its
     * longest one.
     */
    public void setAdapter(WheelAdapter adapter) {
        setViewAdapter(adapter == null ? null : new TextWheelAdapter(adapter));
    }

    private class TextWheelAdapter implements WheelViewAdapter {
        private final WheelAdapter adapter;

        TextWheelAdapter(WheelAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getItemsCount() {
            return adapter.getItemsCount();
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            // Reuses the styling of an empty item, then sets the text.
            TextView view = (TextView) getEmptyItem(convertView, parent);
            view.setText(adapter.getItem(index));
            return view;
        }

        @Override
        public View getEmptyItem(View convertView, ViewGroup parent) {
            // convertView is reused only if it is a TextView.
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            view.setPadding(0, dp(8), 0, dp(8));
            // Sizing every line by the longest text keeps all lines the same width. Negative
            // lengths become 0.
            view.setMinEms(Math.max(0, adapter.getMaximumLength()));
            // Empty items fill the slots before the first item and after the last.
            view.setText("");
            return view;
        }

        // A WheelAdapter has no way to report changes; a new one is set instead.
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
        }
    }

    private int dp(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private void dataChanged() {
        int count = getItemsCount();
        // Clamps into the new range. With a count of 0, min(currentItem, -1) then max(0, …) gives
        // 0.
        int item = Math.max(0, Math.min(currentItem, count - 1));
        // A running fling or settle would work on positions that are no longer valid.
        scroller.forceFinished(true);
        recycleItems();
        requestLayout();
        setCurrentItem(item);
    }

    // ---- current item ----

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        // With 10 items, index 15 becomes 9, and with no items every index becomes 0.
        index = count == 0 ? 0 : Math.max(0, Math.min(index, count - 1));
        scroller.forceFinished(true);
        // Before measuring, itemHeight is 0, so position is 0. measureItems later sets it to
        // currentItem * height.
        position = index * itemHeight;
        updateCurrentItem(index);
        invalidate();
    }

    private void updateCurrentItem(int index) {
        // Listeners hear only real changes.
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, index);
        }
    }

    // ---- listeners ----

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    // ---- scrolling ----

    private int getMaxPosition() {
        // With 10 items of 50 px this is 450, the rest position of the last item. It is 0 when the
        // wheel is empty.
        return Math.max(0, (getItemsCount() - 1) * itemHeight);
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }

    /**
     * Moves the wheel by delta pixels (positive towards later items), within its first and last
     * item.
     */
    private void moveBy(int delta) {
        if (itemHeight <= 0 || getItemsCount() == 0) {
            return;
        }
        position = Math.max(0, Math.min(getMaxPosition(), position + delta));
        // The nearest item becomes current. Position 120 at height 50 gives round(2.4) = 2.
        updateCurrentItem(Math.round(position / (float) itemHeight));
        invalidate();
    }

    private void settleAt(int index) {
        scroller.forceFinished(true);
        lastScrollerY = position;
        // Animates from the current position by the distance to the item's rest position.
        scroller.startScroll(0, position, 0, index * itemHeight - position, SETTLE_DURATION);
        postScrollStep();
    }

    private void postScrollStep() {
        if (!stepPosted) {
            stepPosted = true;
            ViewCompat.postOnAnimation(this, scrollStep);
        }
    }

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            // Cleared first, so the postScrollStep calls below can post the next step.
            stepPosted = false;
            if (touching) {
                // The finger took the wheel over; it settles when the finger leaves.
                return;
            }
            boolean more = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            // moveBy may clamp the move, so position can differ from the Scroller's Y. Only the
            // difference is applied.
            moveBy(y - lastScrollerY);
            lastScrollerY = y;
            if (more && !scroller.isFinished()) {
                postScrollStep();
            } else if (itemHeight > 0 && position != currentItem * itemHeight) {
                settleAt(currentItem);
            } else {
                finishScrolling();
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events are consumed even when the wheel is disabled or has no adapter.
        if (!isEnabled() || viewAdapter == null) {
            return true;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
            // A running fling or settle stops, so the finger takes over from where the wheel is.
            scroller.forceFinished(true);
            if (getParent() != null) {
                // Keeps an enclosing scrolling parent from taking the drag away.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
        }
        gestureDetector.onTouchEvent(event);
        // A fling started by the detector on this UP leaves the Scroller running, which skips the
        // settle. A tap without a drag leaves scrolling false, so nothing settles.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            // Not flung: settle on the nearest item from where the finger left.
            if (scrolling && itemHeight > 0) {
                settleAt(currentItem);
            }
        }
        return true;
    }

    // ---- items, measuring and drawing ----

    private void recycleItems() {
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            View view = itemsLayout.getChildAt(i);
            // Uses the firstItem of the previous build, which is still set when this runs.
            int index = firstItem + i;
            if (index >= 0 && index < builtItemsCount) {
                recycledItems.add(view);
            } else {
                recycledEmptyItems.add(view);
            }
        }
        itemsLayout.removeAllViews();
    }

    /**
     * Fills the items layout with the items that can be seen around the current one, plus one on
     * each side for the part scrolled into view.
     */
    private void buildItems() {
        recycleItems();
        // half is 3, so the window runs from currentItem - 3 to currentItem + 3, seven views. With
        // current item 0, indexes -3 to -1 get empty items.
        int half = VISIBLE_ITEMS / 2 + 1;
        firstItem = currentItem - half;
        int count = getItemsCount();
        builtItemsCount = count;
        for (int index = firstItem; index <= currentItem + half; index++) {
            View view;
            if (viewAdapter == null) {
                break;
            } else if (index >= 0 && index < count) {
                view = viewAdapter.getItem(index, recycledItems.poll(), itemsLayout);
            } else {
                view = viewAdapter.getEmptyItem(recycledEmptyItems.poll(), itemsLayout);
            }
            if (view != null) {
                itemsLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    private void measureItems(int width) {
        // Height is unspecified, so each item takes its own natural height. Width is exact only
        // once it is known.
        itemsLayout.measure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The first child's height is used for every slot in moving and drawing.
        int height = itemsLayout.getChildCount() > 0 ? itemsLayout.getChildAt(0).getMeasuredHeight() : 0;
        if (height > 0 && height != itemHeight) {
            int oldHeight = itemHeight;
            itemHeight = height;
            // Keeps the same fraction of the way through the list. Position 120 at height 50
            // becomes 120 * 60 / 50 = 144 at height 60.
            position = oldHeight > 0 ? position * height / oldHeight : currentItem * height;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        buildItems();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        measureItems(widthMode == MeasureSpec.EXACTLY ? widthSize : 0);
        // An exact width is used as given. Otherwise the items' width or the minimum width is
        // used, capped by an AT_MOST size.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : Math.max(itemsLayout.getMeasuredWidth(), getSuggestedMinimumWidth());
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        // Five slots tall, resolved against the height the parent allows.
        int height = resolveSize(Math.max(itemHeight * VISIBLE_ITEMS, getSuggestedMinimumHeight()), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // onMeasure may have measured the items at an unspecified width. They are measured again
        // at the final width.
        measureItems(right - left);
        itemsLayout.layout(0, 0, right - left, itemsLayout.getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter == null || getItemsCount() == 0 || itemHeight <= 0) {
            return;
        }
        // The window is rebuilt once the current item has moved away from its centre, or when
        // nothing is built.
        if (firstItem != currentItem - (VISIBLE_ITEMS / 2 + 1) || itemsLayout.getChildCount() == 0) {
            buildItems();
            measureItems(getWidth());
            itemsLayout.layout(0, 0, getWidth(), itemsLayout.getMeasuredHeight());
        }
        float middle = getHeight() / 2f;
        // Middle of item i is at (i - firstItem + 0.5) * itemHeight in the items layout; the
        // scroll position's item middle goes to the middle of the wheel.
        float top = middle - (position - firstItem * itemHeight) - itemHeight / 2f;
        canvas.save();
        // Items outside the wheel must not be drawn past its bounds.
        canvas.clipRect(0, 0, getWidth(), getHeight());
        canvas.translate(0, top);
        itemsLayout.draw(canvas);
        canvas.restore();

        // The two lines bound the middle slot.
        float lineTop = middle - itemHeight / 2f;
        float lineBottom = middle + itemHeight / 2f;
        canvas.drawLine(0, lineTop, getWidth(), lineTop, linePaint);
        canvas.drawLine(0, lineBottom, getWidth(), lineBottom, linePaint);
    }
}
