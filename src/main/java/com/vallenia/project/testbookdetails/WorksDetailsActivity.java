/*
 * Hosts two WorkDetailsFragment tabs in a ViewPager linked to a TabLayout, along with a date
 * picker and a send button. The calendar icon is visible only while the first tab is selected. Its
 * picker keeps the chosen day and adds the time of day recorded in initUi, then hands the result
 * to the single onTimeClickListener, which only the first tab registers. Fragments are cached by
 * tab title, so each tab keeps one instance.
 */
package com.vallenia.project.testbookdetails;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.test.CustomDatePicker;
import com.vallenia.project.test.TabIndicator;
import com.vallenia.project.ui.opus.SendOpusActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WorksDetailsActivity extends BaseActivity {

    private ImageView iv_calendar;
    private ViewPager vp;
    private int pos;
    private CustomDatePicker customDatePicker;
    private String dateyMd;
    private String dateHm;

    @Override
    protected void initUi(Bundle savedInstanceState) {

        iv_calendar = (ImageView) findViewById(R.id.iv_calendar);
        vp = (ViewPager) findViewById(R.id.vp);
        // The adapter builds the tab fragments and passes this activity to them, so they can
        // register for picked dates.
        vp.setAdapter(new DrawListFragmentPagerAdapter(getSupportFragmentManager()));
        final TabLayout tl = (TabLayout) findViewById(R.id.tl);
        tl.setupWithViewPager(vp);
        // Posted so the indicator is adjusted after the TabLayout has been laid out.
        tl.post(new Runnable() {
            @Override
            public void run() {
                TabIndicator.setIndicator(tl, 9, 9);
            }
        });

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);//设置日期格式
        String date = df.format(new Date());// new Date()为获取当前系统时间
        // The "yyyy-MM-dd HH:mm" text splits on its single space into the day and "HH:mm"; the
        // second part is kept.
        String[] split = date.split(" ");
        // Recorded once here and never refreshed, so every picked date reuses the time of day from
        // when the activity started.
        dateHm = split[1];
        ShareSDK.initSDK(this);
        initDatePicker();
    }

    @Override
    protected void initData() {


    }

    @Override
    protected void initAction() {

        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Tracks the page being scrolled, so pos can change before a selection is made.
                pos = position;
            }

            @Override
            public void onPageSelected(int position) {
                pos = position;
                // There are only two tabs, so positions 0 and 1 cover every case.
                switch (pos) {
                    case 0:
                        iv_calendar.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        iv_calendar.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Dispatches by view id. The calendar opens the picker at today's date, and the send button
     * opens the posting screen with its page URL.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_calendar:
                customDatePicker.show(dateyMd);
                break;
            case R.id.iv_send:
                Intent intent = new Intent(WorksDetailsActivity.this, SendOpusActivity.class);
                intent.putExtra("url", "http://test-mall.example/copys_add_choice");
                startActivity(intent);
                break;
        }
    }

    private void initDatePicker() {

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);//设置日期格式
        String date = df.format(new Date());// new Date()为获取当前系统时间
        String[] split = date.split(" ");
        // Today's date part, used as the picker's starting selection.
        dateyMd = split[0];

        customDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                // An empty result is ignored. Otherwise only the day is kept and dateHm is added,
                // so "day HH:mm" reaches the listener and then the fragment's dateTimeStamp.
                if (!TextUtils.equals(time, "")) {
                    String[] split = time.split(" ");
                    String s = split[0];
                    s += " " + dateHm;
                    listener.data(s);
                }
            }
        }, "2016-09-10 00:00", date);

        customDatePicker.showSpecificTime(false);
        customDatePicker.setIsLoop(false);
    }

    /**
     * Holds one listener; each call to setTimeOnClickListener replaces the previous one.
     */
    public onTimeClickListener listener;
    public interface onTimeClickListener {
        void data(String data);
    }

    public void setTimeOnClickListener(onTimeClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_works_details;
    }

    @Override
    protected void initToolbar() {

    }

    /**
     * Caches the fragments by tab title, so getItem returns the same instance for a title instead
     * of building a new one.
     */
    private Map<String, BaseFragment> childFragments = new HashMap<>();
    class DrawListFragmentPagerAdapter extends FragmentPagerAdapter {

        private String[] tabTitles = new String[]{"最新", "热门"};
        DrawListFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(final int position) {
            String title = tabTitles[position];
            BaseFragment baseFragment = childFragments.get(title);
            if (baseFragment == null) {
                // Each new fragment gets its title in the arguments, which it reads in initUi to
                // choose its page.
                baseFragment = new WorkDetailsFragment(WorksDetailsActivity.this);
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                baseFragment.setArguments(bundle);
                childFragments.put(title, baseFragment);
            }
            return baseFragment;

        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Generate title based on item position
            return tabTitles[position];
        }


    }

}
