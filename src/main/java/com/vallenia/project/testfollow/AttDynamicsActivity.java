/*
 * Hosts two paged lists under a fixed TabLayout, one in AttDynamicsHuagaFragment and one in
 * AttDynamicsOpusFragment. initUi finds the views and creates the empty fragment list, initData
 * fills that list and wires the pager to the tabs, and initAction attaches the click listeners, so
 * initUi must run before initData. Leaving through the back icon or the back key sends the same
 * broadcast with extra type "dynamic" and then finishes. The category icon opens RecommAttActivity
 * on top of this screen.
 */
package com.vallenia.project.testfollow;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.test.ListVpAdapter;
import com.vallenia.project.test.TabIndicator;

import java.util.ArrayList;
import java.util.List;

public class AttDynamicsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tab titles by position; they must stay in the same order as the fragments added in initData,
     * with index 0 for AttDynamicsHuagaFragment and index 1 for AttDynamicsOpusFragment.
     */
    private String[] titles = {"画谱", "作品"};
    private ImageView backIv;
    private ImageView categoryIv;
    private TabLayout tl;
    private ViewPager vp;
    private List<Fragment> fragments;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_attdynamics;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        backIv = (ImageView) findViewById(R.id.iv_back);
        categoryIv = (ImageView) findViewById(R.id.iv_category);
        tl = (TabLayout) findViewById(R.id.tl);
        vp = (ViewPager) findViewById(R.id.vp);
        // Created empty here and filled in initData, which depends on this list already existing.
        fragments = new ArrayList<>();
    }

    @Override
    protected void initData() {
        AttDynamicsHuagaFragment huaga = new AttDynamicsHuagaFragment();
        AttDynamicsOpusFragment opus = new AttDynamicsOpusFragment();

        fragments.add(huaga);
        fragments.add(opus);

        // The adapter receives the fragments and titles together; setupWithViewPager then builds
        // one tab per pager page and keeps tab selection and swiping in step.
        vp.setAdapter(new ListVpAdapter(getSupportFragmentManager(), fragments, titles));
        tl.setupWithViewPager(vp);

        //设置tab指示器
        tl.post(new Runnable() {
            @Override
            public void run() {
                // Posted rather than called directly so it runs on a later pass of the UI thread's
                // queue, after setupWithViewPager has created the tabs it adjusts.
                TabIndicator.setIndicator(tl,9,9);
            }
        });

        //tab模式
        tl.setTabMode(TabLayout.MODE_FIXED);
    }

    @Override
    protected void initAction() {
        backIv.setOnClickListener(this);
        categoryIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:{
                // onKeyDown sends this same action and extra, so both ways of leaving notify the
                // listener in the same way.
                Intent intent = new Intent("com.vallenia.project.test.HomePageFragment.MESSAGE_RECEIVED_ACTION");
                intent.putExtra("type","dynamic");
                sendBroadcast(intent);
                AttDynamicsActivity.this.finish();
                break;
            }
            case R.id.iv_category:{
                Intent intent = new Intent(AttDynamicsActivity.this,RecommAttActivity.class);
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    protected void initToolbar() {

    }

    /**
     * 通过按键监听退出页面，同时发送广播 跳转到首页中的动态页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key sends the broadcast and finishes; every key, back included, is still
        // passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            Intent intent = new Intent("com.vallenia.project.test.HomePageFragment.MESSAGE_RECEIVED_ACTION");
            intent.putExtra("type","dynamic");
            sendBroadcast(intent);
            AttDynamicsActivity.this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
