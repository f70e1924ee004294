/*
 * Reserves space under each row of a RecyclerView and paints a divider there. The divider is read
 * from the theme once and cached. getItemOffsets and onDraw both fetch it through getDivider, so
 * the space reserved and the height painted always match. Without a divider, nothing is reserved
 * or drawn.
 */
package com.vallenia.project.widget.support;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The theme's list divider ({@code android:listDivider}) under every row of a vertical list.
 */
public class CommonListDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    /**
     * If the theme has no divider, the field stays null, so the attribute is looked up again on
     * every call.
     */
    private Drawable getDivider(RecyclerView parent) {
        if (divider == null) {
            TypedArray a = parent.getContext().obtainStyledAttributes(new int[]{android.R.attr.listDivider});
            divider = a.getDrawable(0);
            a.recycle();
        }
        return divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        Drawable d = getDivider(parent);
        // A drawable with no intrinsic size reports -1, which is clamped to 0 here.
        outRect.set(0, 0, 0, d == null ? 0 : Math.max(0, d.getIntrinsicHeight()));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        Drawable d = getDivider(parent);
        if (d == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The bottom margin and the translation make the divider follow its row while the row
            // is animated.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin
                    + Math.round(child.getTranslationY());
            d.setBounds(left, top, right, top + Math.max(0, d.getIntrinsicHeight()));
            d.draw(c);
        }
    }
}
