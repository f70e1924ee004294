/*
 * Pages through a drawing's steps passed in as a serialized list, one image page per step plus an
 * appended closing page built with the category and drawing ids. The bottom bar shows the selected
 * step's number and text through setIntroText, which is called once for the start page and again
 * from the page listener on each swipe. The closing page hides the bar; this screen neither
 * downloads nor saves images.
 */
package com.vallenia.project.ui.draw;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.DrawStep;
import com.vallenia.project.widget.UrlPhotoView;
import com.vallenia.project.widget.draw.DrawStepBottomView;
import com.vallenia.project.widget.draw.DrawStepPreviewLastPageView;

import java.util.List;

import uk.co.senab.photoview.HackyViewPager;

public class DrawStepPreviewActivity extends BaseActivity {

    private TextView tv_title;
    private ViewPager mViewPager;
    private DrawStepBottomView v_dsb;
    private List<DrawStep> steps;
    private String categoryId;
    private String drawId;
    private String stepsLength;


    @Override
    protected void initUi(Bundle savedInstanceState) {
        mViewPager = (HackyViewPager) findViewById(R.id.vp);
        tv_title = (TextView) findViewById(R.id.tv_title);
        v_dsb = (DrawStepBottomView) findViewById(R.id.v_dsb);
    }

    @Override
    protected void initData() {
        // A missing extra closes the activity before the unchecked cast; an empty list is caught
        // just below.
        if (getIntent().getSerializableExtra("steps") == null) {
            finish();
            return;
        }
        steps = (List<DrawStep>) getIntent().getSerializableExtra("steps");
        if (steps == null || steps.size() == 0) {
            finish();
            return;
        }

        categoryId = getIntent().getStringExtra("categoryId");
        drawId = getIntent().getStringExtra("drawId");
        //最后一页遮罩页 不需要传数据进去
        steps.add(new DrawStep());

        String title = getIntent().getStringExtra("title");
        int originalIndex = getIntent().getIntExtra("originalIndex", 0);
        // Kept as the raw string from the intent and placed after the slash in every step label.
        stepsLength = getIntent().getStringExtra("stepsLength");
        tv_title.setText(title);

        // The label is set directly because the listener is registered after setCurrentItem, so
        // the start page never reaches onPageSelected.
        setIntroText(originalIndex);
        mViewPager.setAdapter(new ImagePageAdapter(steps));
        // Three pages on each side stay instantiated, so short swipes reuse existing views.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setCurrentItem(originalIndex);
        //mViewPager滑动事件
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setIntroText(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setIntroText(int position) {
        if (steps == null || steps.size() == 0) {
            return;
        }
        // Example: with 5 real steps the list holds 6 entries, so index 5 hides the bar as the
        // closing page and index 6 or more returns here, leaving the bar unchanged.
        if (position >= steps.size()) {
            return;
        }
        if (position == steps.size() - 1) {
            v_dsb.setVisibility(View.GONE);
        } else {
            v_dsb.setVisibility(View.VISIBLE);
            DrawStep step = steps.get(position);
            String content;
            if (TextUtils.isEmpty(step.getContent())) {
                // A step with no text shows a fixed placeholder instead.
                content = "如图";
            } else {
                content = step.getContent();
            }
            // Example with stepsLength "8": sub-step 3 under parent 1 reads "1.3/8 " and top-level
            // step 5 reads "5/8 ", both ending in a space.
            if (step.isSubStep()) {
                v_dsb.setContent(TextUtils.concat(String.valueOf(step.getParentIndex())
                        , ".", String.valueOf(step.getIndex()), "/", stepsLength, " ").toString(), content);
            } else {
                v_dsb.setContent(TextUtils.concat(String.valueOf(step.getIndex()), "/", stepsLength, " ").toString(), content);
            }
        }
    }

    @Override
    protected void initAction() {

    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_draw_step_preview;
    }

    @Override
    protected void beforeSentContentView() {
    }

    class ImagePageAdapter extends PagerAdapter {

        /**
         * The same list object as steps, so the appended closing entry becomes its last page.
         */
        private List<DrawStep> list;

        public ImagePageAdapter(List<DrawStep> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            View view = null;
            // Indices before the last are real steps; the page view gets both the image and the
            // video URL of its step.
            if (position < getCount() - 1) {
                UrlPhotoView photoView = new UrlPhotoView(DrawStepPreviewActivity.this);
                photoView.setIsLongImage(false);
                DrawStep step = list.get(position);
                photoView.setUrl(step.getImage(), step.getVideo());
                photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                container.addView(photoView, 0);
                view = photoView;
            } else if (position == getCount() - 1) {
                DrawStepPreviewLastPageView lastPageView = new DrawStepPreviewLastPageView(
                        DrawStepPreviewActivity.this);
                lastPageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                container.addView(lastPageView, 0);
                lastPageView.setData(categoryId, drawId);
                view = lastPageView;
            } else {
                view = new View(DrawStepPreviewActivity.this);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages leaving the offscreen window are detached from the pager.
            container.removeView((View) object);
        }
    }
}
