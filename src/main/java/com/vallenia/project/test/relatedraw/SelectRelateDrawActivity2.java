/*
 * Hosts two tabs in a ViewPager with a TabLayout: browse history (RelateBrowseFragment) at
 * position 0 and the user's own drawings (RelateMyDrawFragment) at position 1. Rows in both tabs
 * finish this activity with RESULT_OK, carrying the chosen draw's drawId and drawName. Each tab's
 * fragment is created once and cached by its title, so the pager gets the same instance every time
 * it asks for a position.
 */
package com.vallenia.project.test.relatedraw;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.test.TabIndicator;

import java.util.HashMap;
import java.util.Map;

public class SelectRelateDrawActivity2 extends BaseActivity {

    private TabLayout tl;
    private ViewPager vp;
    /**
     * The cache is keyed by tab title and filled lazily in getItem.
     */
    private Map<String, BaseFragment> childFragments;

    public SelectRelateDrawActivity2() {
        childFragments = new HashMap<>();
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_select_relate_draw2;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        vp = (ViewPager) findViewById(R.id.vp);
        vp.setAdapter(new RelateFragmentPagerAdapter(getSupportFragmentManager()));
        tl = (TabLayout) findViewById(R.id.tl);
        tl.setupWithViewPager(vp);
        // post runs the indicator setup only after this method returns and the TabLayout's queued
        // work has run.
        tl.post(new Runnable() {
            @Override
            public void run() {
                TabIndicator.setIndicator(tl, 9, 9);
            }
        });
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initAction() {

    }

    class RelateFragmentPagerAdapter extends FragmentPagerAdapter {

        /**
         * The array order sets both the tab order and which fragment each position gets. getItem
         * compares titles against these same entries.
         */
        private String[] tabTitles = new String[]{"浏览记录", "我的画谱"};

        RelateFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            String title = tabTitles[position];
            BaseFragment baseFragment = childFragments.get(title);
            // The first request for a title creates its fragment. Later requests for the same
            // title return the cached fragment.
            if (baseFragment == null) {
                if (TextUtils.equals(title, tabTitles[0])) {
                    baseFragment = new RelateBrowseFragment();
                } else if (TextUtils.equals(title, tabTitles[1])) {
                    baseFragment = new RelateMyDrawFragment();
                }
                childFragments.put(title, baseFragment);
            }
            return baseFragment;
        }

        @Override
        public int getCount() {
            // The count follows the titles array, so there are two pages.
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // 生成页卡的标题
            return tabTitles[position];
        }
    }
}
