/*
 * Hosts two tabs in a ViewPager tied to a TabLayout, which takes its labels from the pager
 * adapter's titles. The adapter builds each tab's fragment on first request, passes it its tab
 * title as the "title" argument, and caches it in childFragments by title, so later requests for
 * that position get the same instance.
 */
package com.vallenia.project.ui.intelligent;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.base.BaseFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 用途: 智能配谱主页面
 **/
public class IntelligentParamsActivity extends BaseActivity {

    /**
     * Keyed by tab title; written and read only by the pager adapter's getItem.
     */
    private Map<String, BaseFragment> childFragments = new HashMap<>();

    @Override
    protected void initUi(Bundle savedInstanceState) {
        // Get the ViewPager and set it's PagerAdapter so that it can display items
        ViewPager vp = (ViewPager) findViewById(R.id.vp);
        vp.setAdapter(new ParamsFragmentPagerAdapter(getSupportFragmentManager()));

        // Give the TabLayout the ViewPager
        TabLayout tl = (TabLayout) findViewById(R.id.tl);
        tl.setupWithViewPager(vp);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.layout_top_tl_vp;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initAction() {

    }

    @Override
    protected void initToolbar() {

    }



    class ParamsFragmentPagerAdapter extends FragmentPagerAdapter {
        /**
         * Array order sets the positions, with index 0 as the first tab and index 1 as the second;
         * getCount returns the array's length, so getItem only sees 0 and 1.
         */
        private String tabTitles[] = new String[] { "画材", "象征"};

        public ParamsFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            String title = tabTitles[position];
            BaseFragment bf = childFragments.get(title);
            // On a cache miss, position 0 gets a FragmentMaterial and position 1 gets a
            // FragmentSymbolize; the arguments are set only when the fragment is new.
            if (null == bf) {
                if (position == 0){
                    bf = new FragmentMaterial();
                } else if (position == 1) {
                    bf = new FragmentSymbolize();
                }
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                if (bf != null) {
                    bf.setArguments(bundle);
                    childFragments.put(title, bf);
                }
            }
            return bf;
        }
    }
}
