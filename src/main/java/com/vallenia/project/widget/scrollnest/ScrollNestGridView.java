/*
 * A GridView that ignores its parent's height limit and measures tall enough to show every row at
 * once.
 */
package com.vallenia.project.widget.scrollnest;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ScrollNestGridView extends GridView {
    public ScrollNestGridView(Context context) {
        super(context);
    }

    public ScrollNestGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollNestGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is shifted right by two so it fits in the bits MeasureSpec leaves beside its
        // two mode bits; the width spec passes through unchanged.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
