/*
 * Shows an auto-advancing image carousel in which neighbouring pages peek in beside an enlarged
 * centre page. The adapter reports Integer.MAX_VALUE pages, each a fresh launcher-icon ImageView.
 * A Handler message loop moves one page forward every 3 seconds, starting 2 seconds after
 * creation, and onDestroy clears pending messages to stop it. Clipping is off on the pager and its
 * container so side pages draw outside the pager's bounds, the container forwards its touches to
 * the pager, and the scroll listener invalidates the container so that overflow redraws.
 */
package com.vallenia.project.testbookdetails;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vallenia.project.R;
import com.vallenia.project.manager.GlobalInfoManager;

public class TestBookActivity extends AppCompatActivity {
    private RelativeLayout mViewPagerContainer;
    private static int TOTAL_COUNT = 10;
    private ViewPager mViewPager;
    /**
     * A message with what == 1 advances one page and reposts itself, forming a loop that runs
     * until onDestroy clears the queue; other codes are ignored.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                // 延迟3秒发送下一个消息
                handler.sendEmptyMessageDelayed(1, 3000);
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testbook);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPagerContainer = (RelativeLayout) findViewById(R.id.viewPagerContainer);
        initViewPager();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initViewPager() {
        // The pager is half the screen wide and 60% of its height; for example, a 1080x1920 screen
        // gives 540x1152.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(GlobalInfoManager.getScreenWidth(this) * 5 / 10,
                GlobalInfoManager.getScreenHeight(this)*6/10);

        mViewPager.setClipChildren(false);
        mViewPagerContainer.setClipChildren(false);


        mViewPager.setLayoutParams(params);
        mViewPager.setAdapter(new MyPagerAdapter());
        mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        // Two pages are kept on each side, so the peeking neighbours already exist before they
        // scroll into view.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setPageMargin(30);
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        // Touches on the container outside the narrower pager are forwarded, so swipes there still
        // move the pages.
        mViewPagerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mViewPager.dispatchTouchEvent(event);
            }
        });

        // The first advance comes after 2 seconds; later ones come from handleMessage every 3
        // seconds.
        handler.sendEmptyMessageDelayed(1, 2000);

    }

    class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A near-endless count; since no starting item is set, the pager begins at 0 and only
            // the forward direction is effectively unbounded.
            return Integer.MAX_VALUE ;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Every position builds a new, identical view, and destroyItem removes it again, so
            // only pages within the offscreen limit stay attached.
            ImageView imageView = new ImageView(TestBookActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(R.mipmap.ic_launcher);
              container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((ImageView) object);
        }


    }

    class ZoomOutPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 1.0f;
        private static final float MAX_SCALE = 1.2f;

        public void transformPage(View view, float position) {
            // Pages more than one width away reset to normal scale; their translation is left as
            // it was last set.
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setScaleX(MIN_SCALE);
                view.setScaleY(MIN_SCALE);
            } else if (position <= 1) { // a页滑动至b页 ； a页从 0.0 ~ -1 ；b页从1 ~ 0.0
                // [-1,1]
                // Enlarge the page the closer it is to the center
                float scaleFactor = MIN_SCALE + (1 - Math.abs(position)) * (MAX_SCALE - MIN_SCALE);   //scale值，最小 到 最大
                // Scale falls linearly from 1.2 at the centre to 1.0 one page away; for example,
                // position -0.5 gives 1.0 + 0.5 * 0.2 = 1.1.
                view.setScaleX(scaleFactor);

                // Shifts the page by twice its scale in pixels toward the centre, moving
                // right-hand pages left and left-hand pages right; a page exactly at 0 keeps its
                // previous translation.
                if (position > 0) {
                    view.setTranslationX(-scaleFactor * 2);
                } else if (position < 0) {
                    view.setTranslationX(scaleFactor * 2);
                }


                view.setScaleY(scaleFactor);
            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setScaleX(MIN_SCALE);
                view.setScaleY(MIN_SCALE);
            }
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Redraws the container on every scroll step, so the parts of pages drawn outside the
            // pager's bounds refresh along with the scroll.
            if (mViewPagerContainer != null) {
                mViewPagerContainer.invalidate();
            }
        }

        @Override
        public void onPageSelected(int position) {
        }
    }
}
