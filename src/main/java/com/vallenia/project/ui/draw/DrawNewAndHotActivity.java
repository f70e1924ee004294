/*
 * Hosts two tabs of drawing lists in a ViewPager under a title bar that slides out of view as
 * either list scrolls. The pager adapter creates one FragmentDrawList per tab title, caches it in
 * childFragments, and gives it a scroll listener that calls back into the activity's show and hide
 * methods. Those methods animate the title bar and the pager together and resize the pager so it
 * keeps filling the content area. titleBarHeight is set in initAction, and the toolbar checks
 * depend on it.
 */
package com.vallenia.project.ui.draw;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.util.DensityUtil;

import java.util.HashMap;
import java.util.Map;

public class DrawNewAndHotActivity extends BaseActivity {
    private LinearLayout ll_title;

    private ViewPager vp;

    private int titleBarHeight;

    /**
     * Maps each tab title to its fragment, so getItem and instantiateItem reuse one instance per
     * tab and can tell when a listener still has to be attached.
     */
    private Map<String, BaseFragment> childFragments = new HashMap<>();

    @Override
    protected int getContentLayout() {
        return R.layout.layout_top_tl_vp;
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        vp = (ViewPager) findViewById(R.id.vp);

        vp.setAdapter(new DrawListFragmentPagerAdapter(getSupportFragmentManager()));
        TabLayout tl = (TabLayout) findViewById(R.id.tl);
        tl.setupWithViewPager(vp);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initAction() {
        // The distance hideToolbar moves the bar up, converted from 56dp to pixels.
        titleBarHeight = DensityUtil.dp2px(this, 56);
    }

    /**
     * Exact equality: while an animation is running, the translation lies between the two ends, so
     * neither check holds and no second animation starts.
     */
    private boolean toolbarIsShown() {
        return ll_title.getTranslationY() == 0;
    }

    private boolean toolbarIsHidden() {
        return ll_title.getTranslationY() == -titleBarHeight;
    }

    private void showToolbar() {
        moveToolbar(0);
    }

    private void hideToolbar() {
        moveToolbar(-titleBarHeight);
    }

    /**
     * Animates the bar and the pager together from the current translation to the target over
     * 200ms, and returns early when the bar is already at the target.
     */
    private void moveToolbar(float toTranslationY) {
        if (ll_title.getTranslationY() == toTranslationY) {
            return;
        }

        ValueAnimator animator = ValueAnimator.ofFloat(ll_title.getTranslationY(), toTranslationY).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                ll_title.setTranslationY(value);
                vp.setTranslationY(value);
                // With a content height of 1500, a topMargin of 112 and a value of -56, the height
                // becomes 56 + 1500 - 112 = 1444, so the pager grows by the distance it rises.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) vp.getLayoutParams();
                // keep the pager filling the content area below the moving title bar
                lp.height = (int) -value + findViewById(android.R.id.content).getHeight() - lp.topMargin;
                vp.requestLayout();
            }
        });
        animator.start();
    }

    /**
     * Declared as an inner class so its callbacks can reach childFragments and the enclosing
     * activity's toolbar methods; positions 0 and 1 index tabTitles.
     */
    class DrawListFragmentPagerAdapter extends FragmentPagerAdapter {
        private String[] tabTitles = new String[]{"最新", "热门"};

        public DrawListFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only for a position whose fragment the manager does not
         * already hold; the new fragment receives its tab title as the "title" argument, is
         * cached, and gets the scroll listener.
         */
        @Override
        public Fragment getItem(int position) {
            final String tabTitle = tabTitles[position];
            BaseFragment targetFragment = childFragments.get(tabTitle);

            if (targetFragment == null) {
                targetFragment = new FragmentDrawList();
                Bundle bundle = new Bundle();
                bundle.putString("title", tabTitle);
                targetFragment.setArguments(bundle);

                childFragments.put(tabTitle, targetFragment);

                attachScrollListener((FragmentDrawList) targetFragment);
            }

            return targetFragment;
        }

        /**
         * On first creation, getItem has already cached and wired the same instance, so the check
         * below skips it; a different instance, such as one restored by the manager, replaces the
         * cache entry and gets its own listener.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Restored fragments come back from the fragment manager without a call to getItem.
            Object item = super.instantiateItem(container, position);
            String tabTitle = tabTitles[position];
            if (childFragments.get(tabTitle) != item) {
                childFragments.put(tabTitle, (BaseFragment) item);
                attachScrollListener((FragmentDrawList) item);
            }
            return item;
        }

        /**
         * Scrolling up hides the bar only when it is fully shown, and scrolling down shows it only
         * when it is fully hidden; both tabs follow the same rule.
         */
        private void attachScrollListener(FragmentDrawList fragment) {
            fragment.setScrollStateChangeListener(new FragmentDrawList.ScrollStateChangeListener() {
                @Override
                public void scrollUp() {
                    if (toolbarIsShown()) {
                        hideToolbar();
                    }
                }

                @Override
                public void scrollDown() {
                    if (toolbarIsHidden()) {
                        showToolbar();
                    }
                }
            });
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        /**
         * These titles become the tab labels through setupWithViewPager.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
