// Stand-in for HackyViewPager from the PhotoView sample (uk.co.senab.photoview), which no registry
// serves: a support ViewPager that ignores the IllegalArgumentException a zooming PhotoView child
// can cause while the pager intercepts a touch.
package uk.co.senab.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
