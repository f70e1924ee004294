/*
 * Screen with three tabs, "QQ", "微信" and "微博", each a FragmentThird configured through arguments
 * with its title, a flag of 1, 2 or 3 and its own friends endpoint URL. The pager adapter creates
 * each fragment once and caches it by tab title in childFragments. The tab indicator is adjusted
 * after layout through a posted runnable. A group of private helpers slides the inherited
 * appBarLayout and ll_content together by titleBarHeight, and resizes ll_content while they move.
 */
package com.vallenia.project.testcategory.contacts;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.base.NeedLoginActivity;
import com.vallenia.project.test.TabIndicator;
import com.vallenia.project.test.WindowStatusUtils;
import com.vallenia.project.testcategory.contacts.search.ContactsFSearchActivity;
import com.vallenia.project.ui.contacts.FragmentThird;
import com.vallenia.project.util.DensityUtil;

import java.util.HashMap;
import java.util.Map;

public class ContactsFriendsActivity extends NeedLoginActivity {
    /**
     * Cache keyed by tab title, so repeated getItem calls for a position return the same fragment
     * instance.
     */
    private Map<String, BaseFragment> childFragments;
    private TabLayout tl;
    private ViewPager vp;

    private LinearLayout ll_content;

    /**
     * Offset for the fully hidden toolbar, set in initAction from 56dp; hideToolbar and
     * toolbarIsHidden compare against its negative.
     */
    private int titleBarHeight;

    public ContactsFriendsActivity() {
        this.childFragments = new HashMap<>();
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_contacts_friend;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        ll_content = (LinearLayout) findViewById(R.id.ll_content);

        vp = (ViewPager) findViewById(R.id.vp);
        tl = (TabLayout) findViewById(R.id.tl);
        // Posting defers the indicator change until the TabLayout has been laid out and its tabs
        // exist.
        tl.post(new Runnable() {
            @Override
            public void run() {
                TabIndicator.setIndicator(tl, 37, 37);
            }
        });
        WindowStatusUtils.status(this);
        // The adapter is set before setupWithViewPager so the tabs are created from getPageTitle.
        vp.setAdapter(new FriendsFragmentPagerAdapter(getSupportFragmentManager()));
        tl.setupWithViewPager(vp);
    }

    @Override
    protected void initData() {
    }

    /**
     * Opens the friends search screen; the view argument is not used.
     */
    public void click(View view) {
        Intent intent = new Intent(ContactsFriendsActivity.this, ContactsFSearchActivity.class);
        startActivity(intent);
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initAction() {
        titleBarHeight = DensityUtil.dp2px(this, 56);
    }

    class FriendsFragmentPagerAdapter extends FragmentPagerAdapter {
        private String[] tabTitles = new String[]{"QQ", "微信", "微博"};

        public FriendsFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions come from the pager within 0..2, matching getCount; any other value would
            // throw ArrayIndexOutOfBoundsException here.
            String title = tabTitles[position];
            BaseFragment fragment = childFragments.get(title);
            if (fragment == null) {
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                // Each tab gets the same fragment class; only the flag and the endpoint URL in its
                // arguments differ.
                switch (position) {
                    case 0:
                        fragment = new FragmentThird();
                        bundle.putInt("flag", 1);
                        bundle.putString("url", "https://api.service.example/AndroidApi/friends.php?m=tencent");
                        break;

                    case 1:
                        fragment = new FragmentThird();
                        bundle.putInt("flag", 2);
                        bundle.putString("url", "https://api.service.example/AndroidApi/friends.php?m=wechat");
                        break;

                    case 2:
                        fragment = new FragmentThird();
                        bundle.putInt("flag", 3);
                        bundle.putString("url", "https://api.service.example/AndroidApi/friends.php?m=sina");
                        break;
                }

                // For positions 0 to 2 a fragment is always created; the guard only covers a
                // position with no case.
                if (fragment != null) {
                    fragment.setArguments(bundle);
                    childFragments.put(title, fragment);
                }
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

    private boolean toolbarIsShown() {
        // Exact float comparison, so both this and toolbarIsHidden are false while an animation is
        // between its end points.
        return appBarLayout.getTranslationY() == 0;
    }

    private boolean toolbarIsHidden() {
        return appBarLayout.getTranslationY() == -titleBarHeight;
    }

    private void showToolbar() {
        moveToolbar(0);

    }

    private void hideToolbar() {
        moveToolbar(-titleBarHeight);
    }

    private void moveToolbar(float toTranslationY) {
        // Already at the target, so no animation is started.
        if (appBarLayout.getTranslationY() == toTranslationY) {
            return;
        }

        // Starts from the current translation, so a move that begins mid-animation continues from
        // where the bar is, over 200 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(appBarLayout.getTranslationY(), toTranslationY).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float translationY = (float) valueAnimator.getAnimatedValue();
                appBarLayout.setTranslationY(translationY);
                ll_content.setTranslationY(translationY);

                // The cast requires ll_content's parent to be a FrameLayout, otherwise a
                // ClassCastException is thrown.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ll_content.getLayoutParams();
                // The height grows by the upward shift so the bottom edge stays put, e.g. content
                // height 1800, topMargin 100 and translation -168 give 168 + 1800 - 100 = 1868.
                layoutParams.height = (int) (-translationY) + findViewById(android.R.id.content).getHeight() - layoutParams.topMargin;
                ll_content.requestLayout();
            }
        });
        animator.start();
    }
}
