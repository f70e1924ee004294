/*
 * Shows one image full-screen from the "imageUrl" intent extra. initUi finds the container, then
 * initData builds a UrlPhotoView for that URL and adds it, so initUi must run first. A missing or
 * empty URL closes the screen at once.
 */
package com.vallenia.project.ui.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.widget.UrlPhotoView;

public class ImagePreviewActivity extends BaseActivity {

    private FrameLayout fl_container;

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void beforeSentContentView() {

    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_chat_image_preview;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        fl_container = (FrameLayout) findViewById(R.id.fl_container);
    }

    @Override
    protected void initData() {

        String imageUrl = getIntent().getStringExtra("imageUrl");

        if (TextUtils.isEmpty(imageUrl)) {
            finish();
            return;
        }

        UrlPhotoView upv = new UrlPhotoView(this);
        upv.setIsLongImage(false);
        upv.setUrl(imageUrl);
        // The photo fills the container.
        upv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Index 0 puts the photo first among the container's children, so any views declared in
        // the layout draw above it.
        fl_container.addView(upv, 0);
    }

    @Override
    protected void initAction() {

    }

}
