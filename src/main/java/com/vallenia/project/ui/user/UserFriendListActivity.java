/*
 * Hosts a tabbed pager of three user lists for the user id in the launching intent, and opens on
 * the tab named by the intent's title. The pager adapter builds one FragmentFriendList per tab and
 * hands it the tab title, that tab's endpoint and the user id as arguments. Each fragment is
 * cached by title, so asking for the same tab again returns the same instance.
 */
package com.vallenia.project.ui.user;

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

import java.util.HashMap;
import java.util.Map;

public class UserFriendListActivity extends BaseActivity {

    private String userid;
    private ViewPager vp;
    private TabLayout tl;
    /**
     * Fragments already built, keyed by tab title; getItem fills it on first request for each tab.
     */
    private Map<String, BaseFragment> childFragments = new HashMap<>();

    @Override
    protected int getContentLayout() {
        return R.layout.layout_toolbar_tl_vp;
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initUi(Bundle state) {
        vp = (ViewPager) findViewById(R.id.vp);
        tl = (TabLayout) findViewById(R.id.tl);
    }

    @Override
    protected void initData() {
        userid = getIntent().getStringExtra("userid");
        String title = getIntent().getStringExtra("title");
        // If either extra is missing, no adapter is set and the pager stays without pages.
        if (TextUtils.isEmpty(userid) || TextUtils.isEmpty(title)) {
            return;
        }
        vp.setAdapter(new FriendListFragmentPagerAdapter(getSupportFragmentManager()));
        tl.setupWithViewPager(vp);
        // Selects the tab whose index matches the title's place in tabTitles: the second title
        // gives 1, the third gives 2, and any other title stays on 0.
        if (TextUtils.equals(title, "粉丝")) {
            vp.setCurrentItem(1);
        } else if (TextUtils.equals(title, "受访")) {
            vp.setCurrentItem(2);
        }
    }

    @Override
    protected void initAction() {

    }

    public void backClick(View view) {
        finish();
    }

    class FriendListFragmentPagerAdapter extends FragmentPagerAdapter {

        /**
         * The order here fixes both the endpoint each position uses in getItem and the indices
         * chosen in initData.
         */
        String tabTitles[] = new String[]{"关注", "粉丝", "受访"};

        public FriendListFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            String title = tabTitles[position];
            // Reuses the cached fragment for this title instead of building another.
            fragment = childFragments.get(title);
            if (fragment == null) {
                fragment = new FragmentFriendList();
                Bundle bundle = new Bundle();
                String url = null;
                // Positions 0 to 2 each map to their own endpoint; getCount keeps positions inside
                // that range.
                if (position == 0) {
                    url = "https://api.gallery.example/AndroidApi/other.php?m=followlist";
                } else if (position == 1) {
                    url = "https://api.gallery.example/AndroidApi/other.php?m=followlist_fans";
                } else if (position == 2) {
                    url = "https://api.gallery.example/AndroidApi/other.php?m=respondents_list";
                }
                // These keys are read back in FragmentFriendList.initUi. The title also decides
                // there whether the id is sent as tuserid or userid.
                bundle.putString("title", title);
                bundle.putString("postUrl", url);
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
