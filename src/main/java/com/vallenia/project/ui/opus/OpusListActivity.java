/*
 * Shows two tabs of opus lists, 最新 and 热门, in a ViewPager tied to a TabLayout, and lets the user
 * pick a category in OpusCategoryActivity that is then passed to the tab fragments. The pager
 * adapter creates or recovers one FragmentOpusList per tab title and caches it in childFragments,
 * and onActivityResult reads that cache to hand each fragment the new category id. Both fragments
 * report scroll direction to one shared listener. The listener slides the title bar out of view or
 * back, moving the pager with it and resizing the pager so the pages keep filling the content
 * area.
 */
package com.vallenia.project.ui.opus;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.bean.OpusCategory;
import com.vallenia.project.util.DensityUtil;

import java.util.HashMap;
import java.util.Map;

public class OpusListActivity extends BaseActivity {

    /**
     * Request code that onActivityResult matches to recognise the result coming back from the
     * category picker.
     */
    public static final int REQUEST_SELECT_OPUS_CATEGORY = 99;

    /**
     * Keyed by tab title and filled by the adapter in getItem or instantiateItem, so a tab has no
     * entry until the pager has created its fragment.
     */
    private Map<String, BaseFragment> childFragments = new HashMap<>();
    /**
     * Starts as a fresh OpusCategory, so the first picked category is compared against whatever
     * key id a new instance holds.
     */
    private OpusCategory curCategory = new OpusCategory();
    private ViewPager vp;
    private LinearLayout ll_title;
    /**
     * Distance in pixels the title bar slides up when hidden. It is set in initAction, so the
     * toolbar helpers rely on initAction having run first.
     */
    private int titleBarHeight;
    private ImageView iv_category;
    private TextView tv_category;

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_opus;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        vp = (ViewPager) findViewById(R.id.vp);
        // The adapter is set before setupWithViewPager, which builds the tabs from the adapter's
        // getPageTitle values.
        vp.setAdapter(new OpusListFragmentPagerAdapter(getSupportFragmentManager()));
        TabLayout tl = (TabLayout) findViewById(R.id.tl);
        tl.setupWithViewPager(vp);
        iv_category = (ImageView) findViewById(R.id.iv_category);
        tv_category = (TextView) findViewById(R.id.tv_category);
    }

    @Override
    protected void initToolbar() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initAction() {
        // 56dp converted to pixels for this screen, for example 168 px at a density of 3.0.
        titleBarHeight = DensityUtil.dp2px(this, 56.0F);
        iv_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OpusListActivity.this, OpusCategoryActivity.class);
                startActivityForResult(intent, REQUEST_SELECT_OPUS_CATEGORY);
                // Runs right after startActivityForResult, so the slide transition applies to the
                // opening picker screen.
                overridePendingTransition(R.anim.anim_in_from_right, R.anim.anim_out_to_left);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_OPUS_CATEGORY &&
                resultCode == RESULT_OK) {
            // The picker returns the chosen OpusCategory as the serializable extra "category".
            OpusCategory category = (OpusCategory) data.getSerializableExtra("category");
            // TextUtils.equals treats two nulls as equal, so picking the current category again
            // changes nothing and refreshes no list.
            if (!TextUtils.equals(curCategory.getKeyid(), category.getKeyid())) {
                curCategory = category;

                //tv_category
                if (TextUtils.isEmpty(curCategory.getKeyname())) {
                    tv_category.setVisibility(View.GONE);
                } else {
                    tv_category.setVisibility(View.VISIBLE);
                    // Only the first character of the name is shown, so "山水" displays as "山". An
                    // empty name hides the label instead.
                    tv_category.setText(String.valueOf(curCategory.getKeyname().charAt(0)));
                }

                //刷新列表
                if (childFragments.containsKey("热门")) {
                    FragmentOpusList hotFragment = (FragmentOpusList) childFragments.get("热门");
                    if (hotFragment != null) {
                        hotFragment.setCategory(curCategory.getKeyid());
                    }
                }
                if (childFragments.containsKey("最新")) {
                    FragmentOpusList newFragment = (FragmentOpusList) childFragments.get("最新");
                    if (newFragment != null) {
                        newFragment.setCategory(curCategory.getKeyid());
                    }
                }

            }
        }
    }


    /**
     * True only when the translation is exactly 0. While an animation is midway, neither this nor
     * toolbarIsHidden holds, so scroll events in that window are ignored.
     */
    private boolean toolbarIsShown() {
        return ll_title.getTranslationY() == 0;
    }

    private boolean toolbarIsHidden() {
        return ll_title.getTranslationY() == -titleBarHeight;
    }

    private void showToolbar() {
        moveToolbar(0);
    }

    private void hideToolbar() {
        moveToolbar(-titleBarHeight);
    }

    /**
     * Returns early when the bar is already at the target. Otherwise it animates from the current
     * offset to the target over 200 ms.
     */
    private void moveToolbar(float toTranslationY) {
        if (ll_title.getTranslationY() == toTranslationY) {
            return;
        }
        final ValueAnimator animator = ValueAnimator.ofFloat(ll_title.getTranslationY(), toTranslationY).setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float translationY = (float) animation.getAnimatedValue();
                ll_title.setTranslationY(translationY);
                // The pager gets the same offset on every frame, so it stays directly beneath the
                // bar.
                vp.setTranslationY(translationY);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) vp.getLayoutParams();
                // The pager grows by the distance the bar has moved. With content height 1800,
                // topMargin 168 and translation -168, the height is 168 + 1800 - 168 = 1800, so
                // after shifting up 168 px the pager still reaches the bottom.
                lp.height = (int) -translationY + findViewById(android.R.id.content).getHeight() - lp.topMargin;
                vp.requestLayout();
            }
        });
        animator.start();
    }

    //适配器
    class OpusListFragmentPagerAdapter extends FragmentPagerAdapter {
        /**
         * Array order sets the tab positions, 0 for 最新 and 1 for 热门. The same strings are the
         * childFragments keys that onActivityResult looks up.
         */
        private String[] tabTitles = new String[]{"最新", "热门"};

        public OpusListFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Reuses the cached fragment for this title. A new fragment gets its title in its
            // arguments, is cached, and is wired to the shared scroll listener.
            String title = tabTitles[position];
            BaseFragment childFragment = childFragments.get(title);
            if (childFragment == null) {
                childFragment = new FragmentOpusList();
                Bundle args = new Bundle();
                args.putString("title", title);
                childFragment.setArguments(args);
                childFragments.put(title, childFragment);
                ((FragmentOpusList) childFragment).setScrollStateChangeListener(scrollListener);
            }
            return childFragment;
        }

        /**
         * One listener serves both tabs. It acts only when the bar is fully shown or fully hidden.
         */
        private final FragmentOpusList.ScrollStateChangeListener scrollListener = new FragmentOpusList.ScrollStateChangeListener() {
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
        };

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // Fragments restored by the manager skip getItem, so they are cached and given the listener here.
            if (childFragments.get(tabTitles[position]) != item) {
                childFragments.put(tabTitles[position], (BaseFragment) item);
                ((FragmentOpusList) item).setScrollStateChangeListener(scrollListener);
            }
            return item;
        }

        @Override
        public int getCount() {
            // The tab count follows the length of tabTitles.
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
