/*
 * Draws dividers by reserving space below chosen rows in getItemOffsets and painting a rectangle
 * into that space in onDraw; both ask hasDivider, so every painted line sits in a gap the layout
 * made for it.
 */
package com.vallenia.project.widget.recyclerview.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;

/**
 * A line of the given colour and height (pixels) under each data row of a vertical list but the
 * last one. Header, footer and load-more rows of a {@link RecyclerArrayAdapter} get none.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int height;

    public DividerDecoration(int color, int height) {
        this.height = height;
        paint.setColor(color);
    }

    /**
     * Rows without an adapter position, such as ones being removed, get no line. Example: with 2
     * headers and 3 items, positions 2 and 3 get lines, while 4 (the last item), the headers and
     * any footers do not.
     */
    private boolean hasDivider(RecyclerView parent, View child) {
        int position = parent.getChildAdapterPosition(child);
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter instanceof RecyclerArrayAdapter) {
            RecyclerArrayAdapter arrayAdapter = (RecyclerArrayAdapter) adapter;
            int dataPosition = position - arrayAdapter.getHeaderCount();
            return dataPosition >= 0 && dataPosition < arrayAdapter.getCount() - 1;
        }
        // Any other adapter: every row but the last gets a line.
        return position < adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(parent, view) ? height : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(parent, child)) {
                // The line starts under the row's bottom margin and moves with its translation, so
                // it follows rows during item animations.
                int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin
                        + Math.round(child.getTranslationY());
                c.drawRect(left, top, right, top + height, paint);
            }
        }
    }
}
