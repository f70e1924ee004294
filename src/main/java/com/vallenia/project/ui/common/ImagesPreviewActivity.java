/*
 * Shows a swipeable gallery of image URLs from the "photos" extra, starting at "originalIndex" and
 * labelled with "title". initData hands the array to ImagePageAdapter, which builds one
 * UrlPhotoView per page. A page listener keeps the 1-based "n/total" label in step with the
 * current page. totalSize is shared between the first label and that listener. An absent or empty
 * array closes the screen.
 */
package com.vallenia.project.ui.common;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.util.LogUtil;
import com.vallenia.project.widget.UrlPhotoView;

import uk.co.senab.photoview.HackyViewPager;

public class ImagesPreviewActivity extends BaseActivity {

    private ViewPager mViewPager;
    private TextView tv_title, tv_index;
    private String[] photos;
    private int totalSize;

    @Override
    protected void initToolbar() {

    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_imagepreview;
    }

    @Override
    protected void beforeSentContentView() {

    }

    @Override
    protected void initUi(Bundle savedInstanceState) {

        // The layout's vp view must be a HackyViewPager, or this cast fails.
        mViewPager = (HackyViewPager) findViewById(R.id.vp);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_index = (TextView) findViewById(R.id.tv_index);
    }

    @Override
    protected void initData() {
        String title = getIntent().getStringExtra("title");
        // Defaults to the first page when the extra is missing.
        int originalIndex = getIntent().getIntExtra("originalIndex", 0);
        photos = getIntent().getStringArrayExtra("photos");

        if (photos == null || photos.length == 0) {
            finish();
            return;
        }

        for (String s : photos) {
            LogUtil.d(this, "initData", s);
        }

        totalSize = photos.length;

        tv_title.setText(title);
        // Labels are 1-based: originalIndex 2 with five photos shows "3/5".
        tv_index.setText((originalIndex + 1) + "/" + totalSize);
        mViewPager.setAdapter(new ImagePageAdapter(photos));
        // Keeps up to three pages on each side of the current one alive, so nearby photos are not
        // rebuilt on each swipe.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setCurrentItem(originalIndex);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tv_index.setText((position + 1) + "/" + totalSize);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initAction() {

    }

    /**
     * Each page's view is also its key object: instantiateItem returns the UrlPhotoView it added,
     * isViewFromObject compares by identity, and destroyItem removes that same view.
     */
    class ImagePageAdapter extends PagerAdapter {
        private String[] list;

        @Override
        public int getCount() {
            return list.length;
        }

        ImagePageAdapter(String[] list) {
            this.list = list;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            UrlPhotoView upv = new UrlPhotoView(ImagesPreviewActivity.this);
            upv.setIsLongImage(false);
            upv.setUrl(list[position]);
            upv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(upv, 0);
            return upv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
