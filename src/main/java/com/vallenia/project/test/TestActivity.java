/*
 * Hosts four fragments in a ViewPager that two TabLayouts drive at once. initUi finds the views,
 * and initData then builds the fragments and adapter using them, so initUi must run first. Every
 * fragment receives the same APHeaderView, and click handles the header buttons by view id.
 */
package com.vallenia.project.test;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.ui.search.SearchActivity;
import com.vallenia.project.widget.support.APHeaderView;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends BaseActivity {



    private ViewPager mVp;
    private List<Fragment> fragments;
    private APHeaderView mHeaderView;
    private TabLayout tabLayout1,tabLayout2;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_test;
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        mVp = (ViewPager) findViewById(R.id.vp);
        tabLayout1 = (TabLayout) findViewById(R.id.t1);
        tabLayout2 = (TabLayout) findViewById(R.id.t2);
        mHeaderView = (APHeaderView) findViewById(R.id.alipay_header);

    }

    @Override
    protected void initData() {

        fragments = new ArrayList<>();
        initFragment();

        // A limit of 4 is larger than the three neighbours any page can have among four pages, so
        // every fragment stays alive.
        mVp.setOffscreenPageLimit(4);
        // Fragments and titles must stay in the same order and have the same length, four each.
        // The titles field is initialised when the activity is constructed, so it is ready here
        // even though it is declared further down.
        ListVpAdapter adapter = new ListVpAdapter( getSupportFragmentManager(),fragments,titles);
        mVp.setAdapter(adapter);
        // 首先设置适配器

        // 两个TabLayout都绑定同一个ViewPager
        tabLayout1.setupWithViewPager(mVp);
        // Both layouts get their tabs from the same adapter, so both show the same titles, and
        // selecting a tab in either one moves the shared pager.
        tabLayout1.setTabMode(TabLayout.MODE_FIXED);
        tabLayout2.setupWithViewPager(mVp);
        tabLayout2.setTabMode(TabLayout.MODE_FIXED);



    }

    @Override
    protected void initAction() {


    }

    private String[] titles = {"首页","知识","集锦","画夹"};

    private void initFragment() {
        HomePageFragment fragment1 = new HomePageFragment();
        // The first fragment receives the header view through a setter, while the other three take
        // it in their constructors.
        fragment1.setAPHeaderView(mHeaderView);
        KnowledgeFragment fragment2 = new KnowledgeFragment(mHeaderView);
        HighlightsFragment fragment3 = new HighlightsFragment(mHeaderView);
        HuajiaFragment fragment4 = new HuajiaFragment(mHeaderView);

        fragments.add(fragment1);
        fragments.add(fragment2);
        fragments.add(fragment3);
        fragments.add(fragment4);

    }

    /**
     * Only the search id opens another screen. The other known ids show a toast, and unknown ids
     * do nothing.
     */
    public void click(View v) {
        switch (v.getId()){
            case R.id.ll_search:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case R.id.push_iv:
                showShortToast("消息");
                break;
            case R.id.select_iv:
                showShortToast("选择");
                break;
            case R.id.replace_push_iv:
                showShortToast("替换的消息");
                break;
            case R.id.replace_select_iv:
                showShortToast("替换的选择");
                break;
            default:
                break;
        }
    }
}
