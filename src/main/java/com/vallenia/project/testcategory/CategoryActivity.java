/*
 * Shows four category pages in a ViewPager with a TabLayout above it. initUi finds the two views
 * and creates an empty fragment list, and initData fills that list and wires the pager and tabs,
 * so initData relies on initUi having run first.
 */
package com.vallenia.project.testcategory;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.test.ListVpAdapter;
import com.vallenia.project.test.TabIndicator;
import com.vallenia.project.test.WindowStatusUtils;
import com.vallenia.project.testcategory.classify.ClassifyFragment;
import com.vallenia.project.testcategory.contacts.ContactsFragment;
import com.vallenia.project.testcategory.matchSpectrum.MatchSpectrumFragment;
import com.vallenia.project.testcategory.parameter.ParameterFragment;

import java.util.ArrayList;
import java.util.List;

public class CategoryActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager mVp;
    private List<Fragment> fragments;
    /**
     * Tab titles by position; the order must match the order fragments are added in initData,
     * since both go to ListVpAdapter together.
     */
    private String [] titles = {"分类","参数","配谱","人脉"};

    @Override
    protected void initToolbar() {

    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_category;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {

        tabLayout = (TabLayout)findViewById(R.id.tablayout);
        mVp = (ViewPager)findViewById(R.id.vp);
        // Filled in initData; adding to it before this line would throw a NullPointerException.
        fragments = new ArrayList<>();
    }

    @Override
    protected void initData() {
        ClassifyFragment classifyFragment = new ClassifyFragment();
        ParameterFragment parameterFragment = new ParameterFragment();
        MatchSpectrumFragment matchSpectrumFragment = new MatchSpectrumFragment();
        ContactsFragment contactsFragment = new ContactsFragment();

        fragments.add(classifyFragment);
        fragments.add(parameterFragment);
        fragments.add(matchSpectrumFragment);
        fragments.add(contactsFragment);

        // The runnable goes onto the view's message queue, so it runs after setupWithViewPager
        // below has created the tabs whose indicator it adjusts.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                // 18/18 为下划线的左/右间距
                TabIndicator.setIndicator(tabLayout, 18, 18);
            }
        });
        // The pager's pages come from this adapter, and the tabs are built from its pages.
        mVp.setAdapter(new ListVpAdapter(getSupportFragmentManager(), fragments,titles));
        // A limit of 4 with only four pages keeps every page alive once it is created, so
        // switching tabs never recreates a fragment.
        mVp.setOffscreenPageLimit(4);
        // Creates one tab per adapter page and keeps the selected tab and the current page in step
        // both ways.
        tabLayout.setupWithViewPager(mVp);

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        WindowStatusUtils.status(this);
    }

    @Override
    protected void initAction() {

    }

    /**
     * Takes a View so it fits the onClick handler signature; it just closes this screen.
     */
    public void cancleClick(View view) {
        finish();
    }
}
