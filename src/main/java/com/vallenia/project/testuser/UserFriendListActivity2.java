/*
 * Shows a user's social lists in four swipeable tabs, each a FragmentFriendList that posts to its
 * own list endpoint for the user id from the launching intent. initUi finds the pager and tab
 * strip. initData builds the adapter only when both the "userid" and "title" extras are non-empty,
 * then picks the starting tab by matching the title against the tab titles. Fragments are created
 * lazily in getItem and cached in childFragments under their tab title.
 */
package com.vallenia.project.testuser;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.test.TabIndicator;
import com.vallenia.project.ui.user.FragmentFriendList;

import java.util.HashMap;
import java.util.Map;

public class UserFriendListActivity2 extends BaseActivity {
    private ViewPager vp;
    private TabLayout tl;

    private String userid;

    /**
     * Fragments keyed by tab title, so getItem returns the same fragment for a title instead of
     * building a new one.
     */
    private Map<String, BaseFragment> childFragments = new HashMap<>();

    @Override
    protected int getContentLayout() {
        return R.layout.layout_toolbar_tl_vp;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        vp = (ViewPager) findViewById(R.id.vp);
        tl = (TabLayout) findViewById(R.id.tl);
    }

    @Override
    protected void initData() {
        userid = getIntent().getStringExtra("userid");
        String title = getIntent().getStringExtra("title");
        // If either extra is missing or empty, the pager gets no adapter and the screen shows no
        // tabs.
        if (!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(title)) {
            getIntent().getStringExtra("username");
            // Posted so the indicator call runs on the UI thread after the current setup finishes.
            tl.post(new Runnable() {
                @Override
                public void run() {
                    TabIndicator.setIndicator(tl, 22, 22);
                }
            });
            FriendListFragmentPagerAdapter adapter = new FriendListFragmentPagerAdapter(getSupportFragmentManager());
            vp.setAdapter(adapter);
            // setupWithViewPager takes the tab labels from getPageTitle, so the tab order matches
            // tabTitles.
            tl.setupWithViewPager(vp);
            // Items 1, 2 and 3 follow the tabTitles order; any other title, the first tab's
            // included, leaves the pager on item 0.
            if (TextUtils.equals(title, "粉丝")) {
                vp.setCurrentItem(1);
            } else if (TextUtils.equals(title,"受访")){
                vp.setCurrentItem(2);
            }else if (TextUtils.equals(title,"访问")){
                vp.setCurrentItem(3);
            }
        }
    }

    @Override
    protected void initAction() {

    }

    @Override
    protected void initToolbar() {

    }

    public void backClick(View view) {
        finish();
    }

    /**
     * Four fixed pages; position n uses tabTitles[n] as both the tab label and the cache key.
     */
    class FriendListFragmentPagerAdapter extends FragmentPagerAdapter {
        private String[] tabTitles = {"关注", "粉丝", "受访", "访问"};

        FriendListFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // 获取当前tab的title
            String title = tabTitles[position];
            // 检查Map里面有无对应title的Fragment

            BaseFragment fragment = childFragments.get(title);
            // 如果没有就创建Fragment、添加Bundle以及Map元素并返回

            if (fragment == null) {
                fragment = new FragmentFriendList();
                Bundle bundle = new Bundle();
                String postUrl = null;
                // getCount returns 4, so only positions 0–3 are requested and postUrl is always
                // set by this chain.
                if (position == 0){
                    postUrl = "https://api.drawapp.example/AndroidApi/other.php?m=followlist";
                }else if (position == 1){
                    postUrl = "https://api.drawapp.example/AndroidApi/other.php?m=followlist_fans";
                }else if (position == 2){
                    postUrl = "https://api.drawapp.example/AndroidApi/other.php?m=respondents_list";
                }else if (position == 3){
                    postUrl = "https://api.drawapp.example/AndroidApi/other.php?m=visit_list";
                }
                bundle.putString("title", title);
                bundle.putString("postUrl", postUrl);
                bundle.putString("userid", userid);
                fragment.setArguments(bundle);
                childFragments.put(title, fragment);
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
