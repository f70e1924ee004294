/*
 * Shows the user's collections as four tabs paged by a ViewPager, with the TabLayout bound to that
 * pager. The adapter builds each tab's fragment on first request and caches it in childFragments
 * by tab title, so the same position later returns the same instance. The toolbar helpers slide
 * the app bar and the content together by the 56 dp title bar height, resizing the content so it
 * still fills the screen.
 */
package com.vallenia.project.ui.my;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.base.NeedLoginActivity;
import com.vallenia.project.test.TabIndicator;
import com.vallenia.project.testpersonalcenter.FragmentMyHuaga;
import com.vallenia.project.testpersonalcenter.GoodCollectListFragment;
import com.vallenia.project.util.DensityUtil;

import java.util.HashMap;
import java.util.Map;

public class MyCollectActivity extends NeedLoginActivity {

    private TabLayout tl;
    private ViewPager vp;
    private LinearLayout ll_content;

    /**
     * Fragments keyed by tab title, filled lazily by getItem.
     */
    private Map<String, BaseFragment> childFragments = new HashMap<>();

    @Override
    protected void initUi(Bundle savedInstanceState) {
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        vp = (ViewPager) findViewById(R.id.vp);
        // A limit of 4 covers every other page of the four, so each fragment stays alive once
        // created.
        vp.setOffscreenPageLimit(4);
        vp.setAdapter(new CollectListFragmentPagerAdapter(getSupportFragmentManager()));
        tl = (TabLayout) findViewById(R.id.tl);
        // Posted so the indicator is set after the TabLayout has been laid out.
        tl.post(new Runnable() {
            @Override
            public void run() {
                TabIndicator.setIndicator(tl, 18, 18);
            }
        });
        tl.setupWithViewPager(vp);
    }

    @Override
    protected void initData() {

    }

    private int titleBarHeight;

    @Override
    protected void initAction() {
        // 56 dp in pixels, e.g. 168 px at density 3; the toolbar helpers use it as the hidden
        // offset.
        titleBarHeight = DensityUtil.dp2px(this, 56);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.layout_toolbar_tl_vp;
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    public void backClick(View view) {
        finish();
    }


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
     * Animates over 200 ms from the current offset and returns at once if already there. Each
     * frame moves the content with the bar and sets its height to the content root height minus
     * its top margin plus the hidden amount, so hiding by 168 px makes it 168 px taller to fill
     * the gap.
     */
    private void moveToolbar(float toTranslationY) {
        if (appBarLayout.getTranslationY() == toTranslationY) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(appBarLayout.getTranslationY(), toTranslationY).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float translationY = (float) valueAnimator.getAnimatedValue();
                appBarLayout.setTranslationY(translationY);
                ll_content.setTranslationY(translationY);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ll_content.getLayoutParams();
                params.height = -(int) translationY + findViewById(android.R.id.content).getHeight() - params.topMargin;
                ll_content.requestLayout();
            }
        });
        animator.start();
    }


    class CollectListFragmentPagerAdapter extends FragmentPagerAdapter {

        private String[] tabTitles = new String[]{"画谱", "作品", "商品", "画夹"};

        public CollectListFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            String currentTabTitle = tabTitles[position];
            BaseFragment f = childFragments.get(currentTabTitle);
            if (f == null) {
                // The first two titles share FragmentCollectList, told apart by the title
                // argument; the other two get their own fragment types.
                if (TextUtils.equals(currentTabTitle, tabTitles[0]) || TextUtils.equals(currentTabTitle, tabTitles[1])) {//画谱，作品
                    f = new FragmentCollectList();
                    Bundle bundle = new Bundle();
                    bundle.putString("title", currentTabTitle);
                    f.setArguments(bundle);
                } else if (TextUtils.equals(currentTabTitle, tabTitles[2])) {//商品
                    f = new GoodCollectListFragment();
                } else if (TextUtils.equals(currentTabTitle, tabTitles[3])) {//画夹
                    f = new FragmentMyHuaga();
                }
                childFragments.put(currentTabTitle, f);
            }
            return f;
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
}
