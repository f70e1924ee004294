/*
 * A ListView that ignores its parent's height limit and measures tall enough to show all of its
 * items at once.
 */
package com.vallenia.project.widget.scrollnest;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ScrollNestListView extends ListView {
    public ScrollNestListView(Context context) {
        super(context);
    }

    public ScrollNestListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollNestListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with 536870911 lets the list take its full content height; the shift keeps the
        // size clear of the mode bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
