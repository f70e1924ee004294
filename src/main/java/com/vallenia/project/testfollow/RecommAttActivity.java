/*
 * Hosts three recommendation tabs in a ViewPager, with titles taken from titles in the same order
 * that the fragments are added. initUi creates the list and finds the views that initData fills
 * and connects, so it must run first. The tab indicator is set up in a posted runnable after the
 * pager and tabs are linked.
 */
package com.vallenia.project.testfollow;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.test.ListVpAdapter;
import com.vallenia.project.test.TabIndicator;
import com.vallenia.project.testfollow.recommdraw.RecommDrawFragment;
import com.vallenia.project.testfollow.recommnewest.RecommNewestFragment;
import com.vallenia.project.testfollow.recommopus.RecommOpusFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐关注页面
 */
public class RecommAttActivity extends BaseActivity {
    private TabLayout tabLayout;
    private ViewPager mVp;
    private List<Fragment> fragments;
    /**
     * Each title's index matches the fragments list: draw, opus, then newest.
     */
    private String[] titles={"画谱","作品","最新"};

    @Override
    protected void initUi(Bundle savedInstanceState) {
        tabLayout= (TabLayout) findViewById(R.id.tablayout);
        mVp= (ViewPager) findViewById(R.id.vp);
        fragments=new ArrayList<Fragment>();

    }
    @Override
    protected void initToolbar() {

    }
    @Override
    protected void initData() {
        RecommDrawFragment recommDrawFragment=new RecommDrawFragment();
        RecommOpusFragment recommOpusFragment=new RecommOpusFragment();
        RecommNewestFragment recommNewestFragment=new RecommNewestFragment();
        fragments.add(recommDrawFragment);
        fragments.add(recommOpusFragment);
        fragments.add(recommNewestFragment);
        // post queues the indicator setup to run after this method returns, so setIndicator sees
        // the tabs that setupWithViewPager creates below.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                TabIndicator.setIndicator(tabLayout, 39, 39);
            }
        });
        mVp.setAdapter(new ListVpAdapter(getSupportFragmentManager(), fragments,titles));
        // A limit of 3 with three pages keeps every tab's fragment alive while the user switches
        // tabs.
        mVp.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(mVp);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    @Override
    public void backclick(View view) {
        // The back control simply closes this activity.
        finish();
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_recomm_att;
    }

    @Override
    protected void initAction() {

    }
}
