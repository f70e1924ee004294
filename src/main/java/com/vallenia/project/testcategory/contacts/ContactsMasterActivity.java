/*
 * Activity with two tabbed list fragments in a ViewPager. It slides the app bar up out of view
 * when either list scrolls up and back down when it scrolls down. The pager adapter creates or
 * recovers each fragment by tab title, caches it in childFragments and attaches one shared scroll
 * listener. That listener calls moveToolbar, which animates the app bar and the content area
 * together. titleBarHeight, set in initAction, is how far the bar moves.
 */
package com.vallenia.project.testcategory.contacts;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.base.BaseFragmentWithScroll;
import com.vallenia.project.test.TabIndicator;
import com.vallenia.project.util.DensityUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 画谱/作品达人界面
 */

public class ContactsMasterActivity extends BaseActivity {


    /**
     * Fragments keyed by tab title, filled by getItem for new fragments and by instantiateItem for
     * fragments the manager restored.
     */
    private Map<String, BaseFragment> childFragments = new HashMap<String, BaseFragment>();
    private ViewPager mVp;
    private LinearLayout ll_content;
    private TabLayout tabLayout;
    /**
     * 56 dp in pixels; the bar counts as hidden only when translationY equals exactly minus this
     * value.
     */
    private int titleBarHeight;

    @Override
    protected void initUi(Bundle savedInstanceState) {
        mVp = (ViewPager) findViewById(R.id.vp);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        tabLayout = (TabLayout) findViewById(R.id.tl);
        // Posted, so the indicator width is set later on the UI thread, after initUi has returned.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                TabIndicator.setIndicator(tabLayout, 54, 54);
            }
        });
    }

    @Override
    protected void initData() {
        mVp.setAdapter(new ContactsFragmentPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(mVp);
    }

    @Override
    protected void initAction() {
        titleBarHeight = DensityUtil.dp2px(this, 56);

    }

    @Override
    protected void initToolbar() {

        tv_toolbar_tile.setText("画谱/作品达人");
        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }


    @Override
    protected int getContentLayout() {
        return R.layout.activity_contacts_master;
    }

    class ContactsFragmentPagerAdapter extends FragmentPagerAdapter {

        /**
         * The titles serve as cache keys and also decide which fragment class getItem builds.
         */
        private final String[] TAB_TITLES = {"画谱达人", "临摹达人"
        };

        private String[] tabTitles = TAB_TITLES;


        public ContactsFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the cached fragment when there is one. Otherwise it builds one from the title,
         * passes the title in its arguments, caches it and attaches the scroll listener; the cast
         * means every fragment built here must extend BaseFragmentWithScroll.
         */
        @Override
        public Fragment getItem(int position) {
            String title = tabTitles[position];
            BaseFragment fragment = childFragments.get(title);
            if (fragment == null) {
                // Titles are matched against TAB_TITLES; a title matching neither entry makes
                // getItem return null.
                if (TextUtils.equals(title, TAB_TITLES[0])) {           //画谱达人
                    fragment = new ContactsHuagaFragment();
                } else if (TextUtils.equals(title, TAB_TITLES[1])) {    //临摹达人
                    fragment = new ContactsWorkFragment();
                }
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                if (fragment != null) {
                    fragment.setArguments(bundle);
                    childFragments.put(title, fragment);
                    ((BaseFragmentWithScroll) fragment).setScrollStateChangeListener(scrollListener);
                }

            }
            return fragment;
        }

        /**
         * One listener shared by both pages. It moves the bar only from a resting end, so scroll
         * events during an animation, when the offset is in between, are ignored.
         */
        private final BaseFragmentWithScroll.ScrollStateChangeListener scrollListener = new BaseFragmentWithScroll.ScrollStateChangeListener() {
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
        };

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The cast requires the returned item to extend BaseFragmentWithScroll.
            Object item = super.instantiateItem(container, position);
            // Fragments restored by the manager skip getItem, so they are cached and given the listener here.
            if (childFragments.get(tabTitles[position]) != item) {
                childFragments.put(tabTitles[position], (BaseFragment) item);
                ((BaseFragmentWithScroll) item).setScrollStateChangeListener(scrollListener);
            }
            return item;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    /**
     * An exact float comparison; it holds at rest because the animator's last frame sets the
     * target value.
     */
    private boolean toolbarIsShown() {
        return appBarLayout.getTranslationY() == 0;
    }

    private boolean toolbarIsHidden() {
        return appBarLayout.getTranslationY() == -titleBarHeight;
    }

    private void showToolbar() {
        moveToolbar(0);
    }

    private void hideToolbar() {
        moveToolbar(-titleBarHeight);
    }

    /**
     * Animates over 200 ms from the current offset to the target and does nothing when already
     * there.
     */
    private void moveToolbar(float toTranslationY) {
        if (appBarLayout.getTranslationY() == toTranslationY) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(appBarLayout.getTranslationY(), toTranslationY).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float translationY = (float) animation.getAnimatedValue();
                appBarLayout.setTranslationY(translationY);
                // The content area moves with the bar, so no gap opens under it.
                ll_content.setTranslationY(translationY);

                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ll_content.getLayoutParams();
                // The height grows by the distance the bar has moved up, so the content still
                // reaches the bottom. Example: translationY -168, content view height 1800 and
                // topMargin 168 give 168 + 1800 - 168 = 1800.
                lp.height = -(int) translationY + ContactsMasterActivity.this.findViewById(android.R.id.content).getHeight() - lp.topMargin;
                ll_content.requestLayout();
            }
        });
        animator.start();

    }
}
