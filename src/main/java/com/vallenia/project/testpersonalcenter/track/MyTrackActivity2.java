/*
 * A screen that requires login and has two tabs, the artwork trail and the shop trail, each a
 * fragment in a ViewPager tied to a TabLayout. initUi finds the views, initData builds both
 * fragments in order and wires the pager, tabs and listeners, and initAction hooks up the back and
 * delete buttons. pos follows the visible page, so the shared delete button opens the clear dialog
 * of whichever fragment is showing.
 */
package com.vallenia.project.testpersonalcenter.track;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.NeedLoginActivity;
import com.vallenia.project.test.ListVpAdapter;
import com.vallenia.project.test.TabIndicator;

import java.util.ArrayList;
import java.util.List;

public class MyTrackActivity2 extends NeedLoginActivity implements View.OnClickListener {

    private TabLayout tabLayout;
    private String[] titles = {"内容","商城"};
    private ImageView iv_back;
    private TextView tv_delete;
    private ViewPager mVp;
    /**
     * 0 stands for the content fragment and 1 for the shop fragment, matching the order in which
     * fragments are added.
     */
    private int pos = 0;
    private DrawTrackFragment drawTrackFragment;
    private List<Fragment> fragments;
    private ShopTrackFragment shopTrackFragment;
    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        mVp = (ViewPager) findViewById(R.id.vp);

        fragments = new ArrayList<>();
    }

    @Override
    protected void initData() {
        drawTrackFragment = new DrawTrackFragment();
        shopTrackFragment = new ShopTrackFragment();
        // This order must match titles and the pos checks in onClick, which map 0 and 1 to these
        // two fragments.
        fragments.add(drawTrackFragment);
        fragments.add(shopTrackFragment);
        mVp.setAdapter(new ListVpAdapter(getSupportFragmentManager(), fragments, titles));
        tabLayout.setupWithViewPager(mVp);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Run through post so TabIndicator works on the tabs after they have been laid out.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                TabIndicator.setIndicator(tabLayout, 9, 9);
            }
        });

        // onPageScrolled also writes pos; during a drag it reports the leftmost visible page, and
        // onPageSelected then sets the final value.
        mVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                pos = position;
            }

            @Override
            public void onPageSelected(int position) {
                pos = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Selecting or reselecting a tab records pos and moves the pager to that page.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pos = tab.getPosition();
                mVp.setCurrentItem(pos);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                pos = tab.getPosition();
                mVp.setCurrentItem(pos);
            }
        });
    }

    @Override
    protected void initAction() {
        tv_delete.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_mytrack2;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_delete:
                // Picks the clear dialog by pos; any value other than 0 or 1 does nothing.
                if (pos == 0){
                    drawTrackFragment.showClearDialog();
                } else if (pos == 1){
                    shopTrackFragment.showClearShopDialog();
                }

                break;
        }
    }



}
