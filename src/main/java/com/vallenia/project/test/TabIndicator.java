/*
 * Adjusts the tab views inside a support TabLayout through reflection. setIndicator reads the
 * private tab strip field and spreads the tabs evenly, with given dp margins and no padding.
 * reflex waits until after layout, then reads each tab's private text view and sets the tab width
 * to the text width plus 20dp margins. Both methods change LayoutParams of views that the
 * TabLayout itself created.
 */
package com.vallenia.project.test;

import android.content.Context;
import android.content.res.Resources;
import android.support.design.widget.TabLayout;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhy.view.flowlayout.TagFlowLayout;

import java.lang.reflect.Field;

public class TabIndicator {
    /**
     * 通过反射设置每个tab的左右间距
     * @param tablayout 目标TabLayout
     * @param leftDip 左间距（dp）
     * @param rightDip 右间距（dp）
     */
    public static void setIndicator(TabLayout tablayout,int leftDip,int rightDip){
        // getDeclaredField searches only the exact runtime class. A TabLayout subclass therefore
        // lands in the NoSuchFieldException branch and the method returns without changes.
        Class<?> tabLayoutClass = tablayout.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } //NoSuchFieldException
        if (tabStrip == null) return;
        tabStrip.setAccessible(true);
        LinearLayout Ll_tab = null;
        try {
            Ll_tab = (LinearLayout) tabStrip.get(tablayout); //IllegalAccessException
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Converts dp to pixels with the system display metrics, and the cast truncates. For
        // example, 10dp at density 2.75 gives 27.5, stored as 27.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());
        for (int i = 0; i < Ll_tab.getChildCount(); i++) {
            View child = Ll_tab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // Width 0 with weight 1 gives every tab an equal share of the strip, and the margins
            // then come out of each share.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    /**
     * 通过反射让TabLayout的Indicator 指示器的宽度跟TextView一样
     */
    public static void reflex(final Context context, final TabLayout tabLayout) {
        // 通过post在布局完成后执行
        tabLayout.post(new Runnable() {
            // Posting defers this until after layout, when the tabs have real widths to read.
            @Override
            public void run() {
                //拿到tabLayout的第一个子View（mTabStrip）
                try {
                    // The strip is taken as child 0 of the TabLayout instead of through its field,
                    // so the layout's first child must be that LinearLayout.
                    LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);
                    int margin = TagFlowLayout.dip2px(tabLayout.getContext(), 20);
                    for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                        View tabView = mTabStrip.getChildAt(i);

                        //拿到tabView的mTextView属性
                        Field mTextViewField = tabView.getClass().getDeclaredField("mTextView");
                        // mTextView is read from each tab view's own class, so every tab must
                        // declare that field.
                        mTextViewField.setAccessible(true);
                        TextView mTextView = (TextView) mTextViewField.get(tabView);
                        tabView.setPadding(0, 0, 0, 0);

                        //因为我想要的效果是   字多宽线就多宽，所以测量mTextView的宽度
                        int width = mTextView.getWidth();
                        // A tab that has not been laid out yet reports width 0. measure(0, 0)
                        // passes UNSPECIFIED in both directions, which gives the text's natural
                        // width.
                        if (width == 0) {
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }

                        //设置tab宽度为文字宽度，左右间距为20dp
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        // The tab becomes exactly as wide as its text, with 20dp on each side, so
                        // the indicator under it matches the text width.
                        params.width = width;
                        params.leftMargin = margin;
                        params.rightMargin = margin;
                        tabView.setLayoutParams(params);

                        tabView.invalidate();
                    }

                } catch (NoSuchFieldException e) {
                    // The try wraps the whole loop, so a failure on one tab leaves that tab and
                    // every later tab unchanged.
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    


}
