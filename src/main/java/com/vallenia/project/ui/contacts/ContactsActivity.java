/*
 * Hosts the contacts tabs in a ViewPager with a TabLayout: three tabs when a user is logged in,
 * two otherwise. initData records the login state and installs the pager adapter. onResume
 * compares the current state against that record and rebuilds the adapter when it has changed.
 * Each tab fragment reports its scroll direction, and the activity slides its app bar and the
 * content block up or down together in a short animation. Fragments are cached by tab title in
 * childFragments, which outlives any one adapter.
 */
package com.vallenia.project.ui.contacts;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.sharesdk.framework.ShareSDK;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.base.BaseFragmentWithScroll;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ShareUtil;
import com.vallenia.project.widget.MaterialDialog;

import java.util.HashMap;
import java.util.Map;

public class ContactsActivity extends BaseActivity {

    private LinearLayout ll_content;
    private ViewPager vp;
    private TabLayout tl;

    /**
     * Login state when the current adapter was built; the adapter's constructor reads it to pick
     * its tab set.
     */
    private boolean isLogin = false;
    /**
     * Pixel height of 56dp, used as the hidden offset of the app bar; it stays 0 until initAction
     * runs.
     */
    private int titleBarHeight;

    @Override
    protected void initToolbar() {


    }

    @Override
    protected int getContentLayout() {
        return R.layout.layout_toolbar_tl_vp;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        vp = (ViewPager) findViewById(R.id.vp);
        tl = (TabLayout) findViewById(R.id.tl);
    }

    @Override
    protected void initData() {
        isLogin = GlobalInfoManager.getUserInfo(this) != null;

        vp.setAdapter(new ContactsFragmentPagerAdapter(getSupportFragmentManager()));
        tl.setupWithViewPager(vp);
        ShareSDK.initSDK(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        boolean isNowLogin = GlobalInfoManager.getUserInfo(this) != null;
        // Only a change of login state rebuilds the tabs, so returning from another screen keeps
        // the current pager when nothing changed.
        if (isLogin != isNowLogin) {
            vp.setAdapter(new ContactsFragmentPagerAdapter(getSupportFragmentManager()));
            tl.setupWithViewPager(vp);
        }

        isLogin = isNowLogin;

    }

    @Override
    protected void initAction() {

        titleBarHeight = DensityUtil.dp2px(this, 56);

    }

    /**
     * Builds an invite dialog whose two options each close it and then call one of ShareUtil's
     * app-share methods; the cancel button only closes it.
     */
    @SuppressWarnings("unused")

    private void showInviteDialog() {
        final MaterialDialog dialog = new MaterialDialog(this);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_invite_friend, null);


        contentView.findViewById(R.id.fl_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ShareUtil.shareAppToQQ();
            }
        });

        contentView.findViewById(R.id.fl_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ShareUtil.shareAppToWechat();
            }
        });

        dialog.setView(contentView)
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }).show();

    }

    private boolean toolbarIsShown() {
        // These checks use exact values, so while a slide is in progress neither shown nor hidden
        // holds, and scroll events during it are ignored.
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

    /**
     * Returns early when already at the target, so repeated scroll events start no extra
     * animations.
     */
    private void moveToolbar(float toTranslationY) {
        if (appBarLayout.getTranslationY() == toTranslationY) {
            return;
        }
        // Starts from the current offset, so a slide can begin from any position; it lasts 200 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(appBarLayout.getTranslationY(), toTranslationY).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                appBarLayout.setTranslationY(value);
                ll_content.setTranslationY(value);

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ll_content.getLayoutParams();
                // Grows the content height by the amount slid up so it still reaches the bottom.
                // With a 168px bar, a 1920px content root and a 168px top margin, value -168 gives
                // 168 + 1920 - 168 = 1920, and value 0 gives 1752. The cast requires ll_content to
                // sit in a FrameLayout.
                params.height = (int) (-value) + findViewById(android.R.id.content).getHeight() - params.topMargin;
                ll_content.requestLayout();

            }
        });
        animator.start();

    }

    /**
     * Shared by every adapter this activity builds, so a tab whose title survives a rebuild reuses
     * its cached fragment and listener.
     */
    private Map<String, BaseFragment> childFragments = new HashMap<>();

    class ContactsFragmentPagerAdapter extends FragmentPagerAdapter {


        /**
         * Titles double as cache keys and select the fragment type in getItem. The logged-out
         * titles repeat two logged-in ones, so those map to the same fragment types.
         */
        private final String[] TITLE_LOGIN = {"关注人动态", "画谱达人", "临摹达人"};
        private final String[] TITLE_UN_LOGIN = {"画谱达人", "临摹达人",};

        private String[] tabTitles;

        public ContactsFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
            if (isLogin) {
                tabTitles = TITLE_LOGIN;
            } else {
                tabTitles = TITLE_UN_LOGIN;
            }
        }

        /**
         * Returns the cached fragment for this tab's title. If none is cached, it creates the
         * matching type, passes the title as its "title" argument, caches it and links its scroll
         * callbacks to the toolbar slide.
         */
        @Override
        public Fragment getItem(int position) {
            String title = tabTitles[position];
            BaseFragment baseFragment = childFragments.get(title);
            if (baseFragment == null) {
                if (TextUtils.equals(title, TITLE_LOGIN[0])) {
                    baseFragment = new FragmentAttention();
                } else if (TextUtils.equals(title, TITLE_LOGIN[1]) || TextUtils.equals(title, TITLE_UN_LOGIN[0])) {
                    baseFragment = new FragmentMasterDraw();
                } else if (TextUtils.equals(title, TITLE_LOGIN[2]) || TextUtils.equals(title, TITLE_UN_LOGIN[1])) {
                    baseFragment = new FragmentMasterOpus();
                }
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                // The cast below requires every fragment made here to extend
                // BaseFragmentWithScroll.
                if (baseFragment != null) {
                    baseFragment.setArguments(bundle);
                    childFragments.put(title, baseFragment);

                    ((BaseFragmentWithScroll) baseFragment).setScrollStateChangeListener(new BaseFragmentWithScroll.ScrollStateChangeListener() {
                        // Scrolling up hides a fully shown bar; scrolling down shows a fully
                        // hidden one.
                        @Override
                        public void scrollUp() {
                            if (toolbarIsShown()) {
                                hideToolbar();
                            }
                        }

                        @Override
                        public void scrollDown() {
                            if (toolbarIsHidden()) {
                                showToolbar();
                            }
                        }
                    });
                }
            }

            return baseFragment;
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
