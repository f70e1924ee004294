/*
 * Hosts the daily-drawing screen: a ViewPager with two tabs, "latest" and "popular", linked to a
 * TabLayout, each an ApictureOfDayFragment told its tab title through arguments. It also owns a
 * date picker, opened from the calendar icon, which is visible only on the first tab. When a date
 * is picked, the activity joins that day with the hour and minute captured at startup. It then
 * passes the "yyyy-MM-dd HH:mm" text to whichever listener a fragment registered through
 * setTimeOnClickListener. The send icon opens SendDrawActivity with a page URL.
 */
package com.vallenia.project.test;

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

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.ui.draw.SendDrawActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 一日一画
 */
public class ApictureOfDayActivity extends BaseActivity {

    private TabLayout tl;
    private ViewPager vp;
    /**
     * Cache of fragments keyed by tab title, so getItem hands back the same instance for a title
     * instead of building a new one.
     */
    private Map<String, BaseFragment> childFragments = new HashMap<>();
    private ImageView iv_calendar;
    /**
     * Last page reported by the pager callbacks; onPageSelected switches on it to show or hide the
     * calendar icon.
     */
    private int pos;
    private CustomDatePicker customDatePicker;
    /**
     * Today's date as yyyy-MM-dd, set in initDatePicker and passed to the picker as the date it
     * opens on.
     */
    private String dateyMd;
    /**
     * Current time as HH:mm, captured once here; every picked date sent on reuses this time, not
     * the time of the pick.
     */
    private String dateHm;

    @Override
    protected void initUi(Bundle savedInstanceState) {
        vp = (ViewPager) findViewById(R.id.vp);
        iv_calendar = (ImageView) findViewById(R.id.iv_calendar);
        vp.setAdapter(new DrawListFragmentPagerAdapter(getSupportFragmentManager()));
        tl = (TabLayout) findViewById(R.id.tl);
        tl.setupWithViewPager(vp);
        tl.post(new Runnable() {
            @Override
            public void run() {

            }
        });
        String dateH = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        // The formatted text has one space between the date and the time, so index 1 of the split
        // is the HH:mm part.
        dateHm = dateH.split(" ")[1];
        // initDatePicker reads the clock again, so dateyMd and dateHm come from two separate reads
        // of the current time.
        initDatePicker();
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initAction() {
        // onPageScrolled also updates pos while dragging, but only onPageSelected acts on it.
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                pos = position;
            }

            @Override
            public void onPageSelected(int position) {
                pos = position;
                // Page 0, the first tab, shows the calendar icon and page 1 hides it; the adapter
                // has exactly two pages.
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
     * Public with a View argument so it can serve as the click target for the calendar and send
     * icons; any other id falls through the switch and does nothing.
     */
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.iv_calendar:
                customDatePicker.show(dateyMd);
                break;
            case R.id.iv_send:
                // Opens the drawing sender with the page URL passed as the url extra.
                Intent intent = new Intent(this, SendDrawActivity.class);
                intent.putExtra("url","http://test-mall.paintapp.example/painting_add");
                startActivity(intent);
                break;
        }
    }

    private void initDatePicker() {
        String dateH = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        dateyMd = dateH.split(" ")[0];
        // The picker's range runs from a fixed earliest time, given as the third argument, up to
        // the current time dateH.
        customDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                // An empty result is ignored; otherwise only the day before the space is kept and
                // the startup HH:mm is appended before the text is handed on.
                if (!TextUtils.equals(time, "")) {
                    String date = time.split(" ")[0];
                    StringBuffer stringBuffer = new StringBuffer();
                    stringBuffer.append(date).append(" ").append(dateHm);
                    // Goes to the listener most recently given to setTimeOnClickListener; the
                    // fragment for the first tab registers it in its initData.
                    listener.data(stringBuffer.toString());
                }
            }
        }, "2016-09-10 00:00", dateH);
        customDatePicker.showSpecificTime(false); // 不显示时和分
        customDatePicker.setIsLoop(false); // 不允许循环滚动
    }

    /**
     * Public field that setTimeOnClickListener also writes; each registration replaces the
     * previous one.
     */
    public onTimeClickListener listener;

    public void setTimeOnClickListener(onTimeClickListener listener) {
        this.listener = listener;

    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_apicture_of_day;
    }

    public interface onTimeClickListener {
        void data(String dateTime);
    }

    /**
     * FragmentPagerAdapter calls getItem only when the FragmentManager has no fragment for that
     * page yet; the title map adds a second cache on top of that.
     */
    class DrawListFragmentPagerAdapter extends FragmentPagerAdapter {
        private String[] tabTitles = {"最新", "热门"};

        DrawListFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // position indexes tabTitles directly, so it must be 0 or 1, matching getCount.
            String mGroup = tabTitles[position];
            BaseFragment fragment = childFragments.get(mGroup);
            if (fragment == null) {
                // Passes this activity so the fragment can register its date listener; the title
                // argument decides which page the fragment loads.
                fragment = new ApictureOfDayFragment(ApictureOfDayActivity.this);
                Bundle args = new Bundle();
                args.putString("title", mGroup);
                fragment.setArguments(args);
                childFragments.put(mGroup, fragment);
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
}
