/*
 * Hosts five friend tabs in a ViewPager tied to a TabLayout, creating each tab's fragment once and
 * caching it by tab title. Every fragment gets the same scroll listener. It slides the app bar up
 * out of view when a list scrolls up and back into view when it scrolls down. The slide is an
 * animation that moves the app bar and the content together and grows the content height by the
 * distance moved, so the content fills the space the bar left.
 */
package com.vallenia.project.ui.contacts;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.base.BaseFragmentWithScroll;
import com.vallenia.project.base.NeedLoginActivity;
import com.vallenia.project.util.DensityUtil;

import java.util.HashMap;
import java.util.Map;

public class ThirdFriendsActivity extends NeedLoginActivity {

	/**
	 * Keyed by tab title; getItem fills it for new fragments and instantiateItem for fragments the
	 * fragment manager restored.
	 */
	private Map<String, BaseFragment> childFragments = new HashMap<>();

	private int titleBarHeight;
	private LinearLayout ll_content;

	@Override
	protected void initUi(Bundle savedInstanceState) {
		ll_content = (LinearLayout) findViewById(R.id.ll_content);

		ViewPager vp = (ViewPager) findViewById(R.id.vp);
		vp.setAdapter(new FriendsFragmentPagerAdapter(
				getSupportFragmentManager()));
		TabLayout tl = (TabLayout) findViewById(R.id.tl);
		tl.setupWithViewPager(vp);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initAction() {
		// Toolbar travel of 56 dp in pixels. It is zero until this runs, and both hideToolbar and
		// toolbarIsHidden depend on it.
		titleBarHeight = DensityUtil.dp2px(this, 56);
	}

	@Override
	protected void initToolbar() {
		toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black_24dp);
		toolbar.setTitle("画友");
		toolbar.setTitleTextColor(getResources().getColor(
				R.color.textColorPrimary));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * These are exact float comparisons, so during an animation neither check holds and scroll
	 * events that arrive mid-slide start no new animation.
	 */
	private boolean toolbarIsShown() {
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
		// Skips the animation when the bar is already at the target.
		if (appBarLayout.getTranslationY() == toTranslationY) {
			return;
		}
		ValueAnimator animator = ValueAnimator.ofFloat(
				appBarLayout.getTranslationY(), toTranslationY).setDuration(
				200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float translationY = (Float) valueAnimator.getAnimatedValue();
				appBarLayout.setTranslationY(translationY);
				ll_content.setTranslationY(translationY);
				// The cast requires the parent of ll_content to be a FrameLayout.
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ll_content
						.getLayoutParams();
				// The height grows by the distance slid up. Example: if 56 dp is 168 px, the
				// window content is 1920 px tall and topMargin is 300, a fully hidden bar gives
				// 168 + 1920 - 300 = 1788.
				layoutParams.height = (int) -translationY
						+ findViewById(android.R.id.content).getHeight()
						- layoutParams.topMargin;
				ll_content.requestLayout();
			}
		});
		animator.start();
	}

	@Override
	protected int getContentLayout() {
		return R.layout.layout_toolbar_tl_vp;
	}

	class FriendsFragmentPagerAdapter extends FragmentPagerAdapter {

		private String tabTitles[] = new String[] { "同行", "同城", "QQ", "微博",
				"微信" };

		public FriendsFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			String title = tabTitles[position];
			// Returns the cached fragment for this title when there is one, so each tab's fragment
			// is created only once per activity instance.
			BaseFragment bf = childFragments.get(title);

			if (bf == null) {
				Bundle bundle = new Bundle();
				bundle.putString("title", title);

				switch (position) {
				case 0:// 同行
					bf = new FragmentRecommend();
					break;
				case 1:// 同城
					bf = new FragmentSameCity();
					break;
				// Tabs 2 to 4 share FragmentThird and differ in the endpoint's m parameter and the placeholder flag.
				case 2:// qq
					bf = new FragmentThird();// 三方
					bundle.putInt("flag", 1);
					bundle.putString("url",
							"https://api.service-host.example/AndroidApi/friends.php?m=tencent");
					break;
				// Tab order differs from the flag numbers: this tab passes 3 and the next one
				// passes 2.
				case 3:// weibo
					bf = new FragmentThird();// 三方
					bundle.putInt("flag", 3);
					bundle.putString("url",
							"https://api.service-host.example/AndroidApi/friends.php?m=sina");
					break;
				case 4:// wx
					bf = new FragmentThird();// 三方
					bundle.putInt("flag", 2);
					bundle.putString("url",
							"https://api.service-host.example/AndroidApi/friends.php?m=wechat");
					break;
				}

				if (bf != null) {
					bf.setArguments(bundle);
					childFragments.put(title, bf);

					((BaseFragmentWithScroll) bf).setScrollStateChangeListener(scrollListener);
				}
			}

			return bf;
		}

		/**
		 * One listener is shared by all tabs, and it moves the toolbar only when the bar is fully
		 * shown or fully hidden.
		 */
		private final BaseFragmentWithScroll.ScrollStateChangeListener scrollListener = new BaseFragmentWithScroll.ScrollStateChangeListener() {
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
				((BaseFragmentWithScroll) item).setScrollStateChangeListener(scrollListener);
			}
			return item;
		}

		@Override
		public int getCount() {
			// Five tabs; the positions passed to getItem and getPageTitle index tabTitles, so they
			// run from 0 to 4.
			return tabTitles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}
	}
}
