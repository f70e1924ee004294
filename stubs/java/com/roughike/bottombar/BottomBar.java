// Stand-in for the BottomBar library (com.roughike.bottombar), which no registry serves: a
// LinearLayout whose child views are the tabs, and a tab's id is its view id. The first tab starts
// selected; a click selects a tab (setSelected) and calls onTabSelected, or onTabReSelected when it
// is already selected. Setting the select listener calls it once for the selected tab.
package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BottomBar extends LinearLayout {
    private OnTabSelectListener onTabSelectListener;
    private OnTabReselectListener onTabReselectListener;
    private View currentTab;

    private final OnClickListener tabClick = new OnClickListener() {
        @Override
        public void onClick(View tab) {
            if (tab == currentTab) {
                if (onTabReselectListener != null) onTabReselectListener.onTabReSelected(tab.getId());
                return;
            }
            selectTab(tab);
            if (onTabSelectListener != null) onTabSelectListener.onTabSelected(tab.getId());
        }
    };

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindTabs();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
        bindTabs();
        if (listener != null && currentTab != null) listener.onTabSelected(currentTab.getId());
    }

    public void setOnTabReselectListener(OnTabReselectListener listener) {
        onTabReselectListener = listener;
    }

    private void bindTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(tabClick);
        }
        if (currentTab == null && getChildCount() > 0) selectTab(getChildAt(0));
    }

    private void selectTab(View tab) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(getChildAt(i) == tab);
        }
        currentTab = tab;
    }
}
