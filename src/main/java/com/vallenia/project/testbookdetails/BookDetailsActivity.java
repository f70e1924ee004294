/*
 * Hosts a tabbed pager of two drawing lists, "最新" and "热门", each a FragmentDrawList that receives
 * the intent's fication, category and isFlag values as arguments. initUi reads those extras before
 * building the adapter, because getItem copies the fields into each fragment's Bundle when the
 * fragment is first created. Fragments are cached by tab title in mChildFragments, so each title
 * maps to a single instance for the activity's lifetime.
 */
package com.vallenia.project.testbookdetails;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.test.TabIndicator;
import com.vallenia.project.ui.draw.FragmentDrawList;

import java.util.HashMap;
import java.util.Map;

/**
 * 书画详情界面
 */
public class BookDetailsActivity extends BaseActivity {

    private ViewPager vp;
    /**
     * Keyed by tab title and filled lazily by the pager adapter's getItem.
     */
    private Map<String, BaseFragment> mChildFragments = new HashMap<String, BaseFragment>();
    private LinearLayout ll_title;
    private boolean isFlag;
    private String ficationId = "";
    private String category = "";

    @Override
    protected int getContentLayout() {
        return R.layout.layout_top_tl_vp;
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        // getStringExtra returns null when an extra is absent, so these fields can end up null
        // despite their "" initializers, and that null is then passed on to the fragments.
        ficationId = getIntent().getStringExtra("fication");
        category = getIntent().getStringExtra("category");
        isFlag = getIntent().getBooleanExtra("isFlag", false);
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        vp = (ViewPager) findViewById(R.id.vp);

        FragmentPagerAdapter adapter = new DrawListFragmentPagerAdapter(getSupportFragmentManager());
        vp.setAdapter(adapter);

        final TabLayout tl = (TabLayout) findViewById(R.id.tl);
        // The tabs are built from the pager's adapter, whose getPageTitle supplies the two labels.
        tl.setupWithViewPager(vp);

        //利用post的方式设置TabLayout的指示器长度
        tl.post(new Runnable() {
            @Override
            public void run() {
                TabIndicator.setIndicator(tl, 9, 9);
            }
        });
    }

    class DrawListFragmentPagerAdapter extends FragmentPagerAdapter {
        private String[] tabTitles = new String[]{"最新", "热门"};

        public DrawListFragmentPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // position indexes tabTitles directly, so it must be 0 or 1, matching getCount.
            String title = tabTitles[position];
            BaseFragment f = mChildFragments.get(title);

            // A cache miss builds and configures a new fragment; a hit returns the stored one
            // without touching its arguments.
            if (f == null) {
                f = new FragmentDrawList();
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                bundle.putString("fication", ficationId);
                bundle.putString("category", category);
                bundle.putBoolean("isFlag", isFlag);
                f.setArguments(bundle);
                mChildFragments.put(title, f);
                ((FragmentDrawList) f).setScrollStateChangeListener(new FragmentDrawList.ScrollStateChangeListener() {
                    @Override
                    public void scrollUp() {

                    }

                    @Override
                    public void scrollDown() {

                    }
                });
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

    @Override
    protected void initData() {

    }

    @Override
    protected void initAction() {

    }
}
