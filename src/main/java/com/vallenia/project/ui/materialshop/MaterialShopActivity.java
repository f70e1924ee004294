/*
 * Hosts the tabs of one material's shop page and slides the toolbar out of view while a tab's list
 * scrolls up. The launching intent must carry a title and an id, or the activity closes itself;
 * both are passed to every tab fragment as arguments. The pager adapter creates three
 * FragmentGoodList tabs and one FragmentShopDraw tab, caches them by tab title in childFragments
 * and gives each the same scroll listener. That listener hides the toolbar on scroll up and shows
 * it on scroll down. Each move animates appBarLayout and the content together while resizing the
 * content to fill the freed space.
 */
package com.vallenia.project.ui.materialshop;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.base.BaseFragmentWithScroll;
import com.vallenia.project.util.DensityUtil;

import java.util.HashMap;
import java.util.Map;

public class MaterialShopActivity extends BaseActivity {
    private LinearLayout ll_content;
    private ViewPager vp;
    private TabLayout tl;
    private String title;
    private String id;
    /**
     * Keyed by tab title, so each tab maps to one fragment instance, whether getItem made it or
     * the fragment manager restored it.
     */
    private Map<String, BaseFragment> childFragments = new HashMap<>();
    /**
     * The toolbar slide distance in pixels: 56dp converted with the screen density in initAction.
     */
    private int titleBarHeight;

    @Override
    protected int getContentLayout() {
        return R.layout.layout_toolbar_tl_vp;
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        vp = (ViewPager) findViewById(R.id.vp);
        tl = (TabLayout) findViewById(R.id.tl);
    }

    @Override
    protected void initData() {
        title = getIntent().getStringExtra("title");
        id = getIntent().getStringExtra("id");
        // If either value is missing, the activity ends before the pager is set up.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(id)) {
            finish();
            return;
        }
        vp.setAdapter(new MaterialShopFragmentPageAdapter(getSupportFragmentManager()));
        tl.setupWithViewPager(vp);
    }

    @Override
    protected void initAction() {

        titleBarHeight = DensityUtil.dp2px(this, 56);

    }

    class MaterialShopFragmentPageAdapter extends FragmentPagerAdapter {

        private final String[] tabTitles = {"销量", "价格", "评分", "画谱"};

        public MaterialShopFragmentPageAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * All four tabs share this listener; the shown and hidden checks stop repeated scroll
         * events in one direction from starting more animations.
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
            Object item = super.instantiateItem(container, position);
            // Fragments restored by the manager skip getItem, so they are cached and given the listener here.
            if (childFragments.get(tabTitles[position]) != item) {
                childFragments.put(tabTitles[position], (BaseFragment) item);
                ((BaseFragmentWithScroll) item).setScrollStateChangeListener(scrollListener);
            }
            return item;
        }

        @Override
        public Fragment getItem(int position) {
            // Tabs 0–2 ("销量", "价格", "评分") each get a FragmentGoodList and tab 3 ("画谱") gets a
            // FragmentShopDraw; all receive the material id and title, which FragmentShopDraw
            // needs in order to load.
            String pageTitle = tabTitles[position];
            BaseFragment fragment = childFragments.get(pageTitle);
            if (fragment == null) {
                if (TextUtils.equals(pageTitle, tabTitles[0])) {
                    fragment = new FragmentGoodList();
                } else if (TextUtils.equals(pageTitle, tabTitles[1])) {
                    fragment = new FragmentGoodList();
                } else if (TextUtils.equals(pageTitle, tabTitles[2])) {
                    fragment = new FragmentGoodList();
                } else if (TextUtils.equals(pageTitle, tabTitles[3])) {
                    fragment = new FragmentShopDraw();
                }
                Bundle bundle = new Bundle();
                bundle.putString("title", pageTitle);
                bundle.putString("materialId", id);
                bundle.putString("materialTitle", title);
                if (fragment != null) {
                    fragment.setArguments(bundle);
                    childFragments.put(pageTitle, fragment);
                    ((BaseFragmentWithScroll) fragment).setScrollStateChangeListener(scrollListener);
                }
            }
            return fragment;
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
     * This is an exact float comparison: during an animation the translation is neither 0 nor
     * -titleBarHeight, so both checks are false and no new animation starts until the current one
     * ends.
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

    private void moveToolbar(float toTranslationY) {
        // Nothing is animated when the toolbar is already at the target translation.
        if (appBarLayout.getTranslationY() == toTranslationY) {
            return;
        }
        // Runs a 200 ms animation from the current translation to the target.
        ValueAnimator animator = ValueAnimator
                .ofFloat(appBarLayout.getTranslationY(), toTranslationY)
                .setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float translationY = (float) animation.getAnimatedValue();
                appBarLayout.setTranslationY(translationY);
                // The content moves with the toolbar, so no gap opens between them.
                ll_content.setTranslationY(translationY);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ll_content.getLayoutParams();
                // Keeps the bottom of ll_content at the bottom of the content root. For example,
                // with a 168 px bar (56dp at density 3) fully hidden, translationY is -168 and the
                // height becomes 168 + root height − topMargin. The cast requires ll_content's
                // parent to be a FrameLayout.
                lp.height = (int) -translationY + findViewById(android.R.id.content).getHeight() - lp.topMargin;
                ll_content.requestLayout();
            }
        });
        animator.start();
    }
}
