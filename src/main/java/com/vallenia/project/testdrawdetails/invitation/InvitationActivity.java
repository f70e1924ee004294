/*
 * Hosts a four-tab pager of InvitationFragment lists, each fed a different list endpoint, with
 * buttons to cancel or to open a search screen. The "id" and "fication" extras are read once in
 * initUi and handed to every tab as "newsid" and "fication" arguments. The pager adapter creates
 * each tab's fragment on first request and keeps it in childFragments, keyed by tab title, for
 * later requests. The offscreen limit keeps every page alive, so tabs are not rebuilt when the
 * user switches between them.
 */
package com.vallenia.project.testdrawdetails.invitation;

import android.content.Intent;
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
import com.vallenia.project.test.WindowStatusUtils;

import java.util.HashMap;
import java.util.Map;

public class InvitationActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager vp;
    /**
     * Cache keyed by tab title. It lives only as long as this activity instance, and getItem fills
     * it lazily.
     */
    private Map<String, BaseFragment> childFragments = new HashMap<>();

    /**
     * Item id passed to every tab as "newsid" and to the search screen as "id".
     */
    private String id;

    private String fication;

    @Override
    protected void initUi(Bundle savedInstanceState) {
        id = getIntent().getStringExtra("id");
        fication = getIntent().getStringExtra("fication");
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        vp = (ViewPager) findViewById(R.id.vp);
    }

    @Override
    protected void initData() {
        WindowStatusUtils.status(InvitationActivity.this);
        vp.setAdapter(new InvitationFragmentPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(vp);

        // With four tabs, a limit of 4 covers the three other pages from any position, so each
        // tab's fragment and its loaded list stay in place when the user switches tabs.
        vp.setOffscreenPageLimit(4);

        // Posted so that the indicator is adjusted after the tabs exist and are laid out. The two
        // arguments are passed as they stand.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                TabIndicator.setIndicator(tabLayout, 28, 28);
            }
        });
    }

    @Override
    protected void initAction() {

    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_invitation;
    }

    /**
     * Dispatches on the view id. Cancel closes this screen, search opens InvitationSearchActivity
     * with the same item id, and any other id does nothing.
     */
    public void click(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                InvitationActivity.this.finish();
                break;
            case R.id.ll_search:
                Intent intent = new Intent(InvitationActivity.this, InvitationSearchActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
                break;
        }
    }

    class InvitationFragmentPagerAdapter extends FragmentPagerAdapter {
        /**
         * Both fields point to the same array. The titles serve as tab labels, cache keys and
         * endpoint selectors, so editing one title changes all three uses.
         */
        private String[] TAB_TITLES;
        private String[] tabTitles;

        InvitationFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
            TAB_TITLES = new String[]{"关注", "浏览", "粉丝", "受访"};
            tabTitles = TAB_TITLES;
        }

        @Override
        public Fragment getItem(int position) {
            // position runs from 0 to 3, because getCount returns the array length.
            String str = tabTitles[position];
            BaseFragment fragment = childFragments.get(str);
            if (fragment == null) {
                fragment = new InvitationFragment();
                Bundle bundle = new Bundle();
                // The title picks the endpoint. For example, position 2 gives the third title and
                // so the third request address. A title matching none of the four would leave
                // "url" out of the bundle.
                if (TextUtils.equals(str, TAB_TITLES[0])) {
                    bundle.putString("url", "https://api.gallery.example/AndroidApi/mtx_rcomment.php?m=rcomment_follow");
                } else if (TextUtils.equals(str, TAB_TITLES[1])) {
                    bundle.putString("url", "https://api.gallery.example/AndroidApi/mtx_rcomment.php?m=rcomment_examine");
                } else if (TextUtils.equals(str, TAB_TITLES[2])) {
                    bundle.putString("url", "https://api.gallery.example/AndroidApi/mtx_rcomment.php?m=rcomment_fans");
                } else if (TextUtils.equals(str, TAB_TITLES[3])) {
                    bundle.putString("url", "https://api.gallery.example/AndroidApi/mtx_rcomment.php?m=rcomment_respondents");
                }
                // Every tab receives the same fication and item id; only the url differs between
                // them.
                bundle.putString("fication", fication);
                bundle.putString("newsid", id);
                fragment.setArguments(bundle);
                childFragments.put(str, fragment);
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
