package com.vallenia.project.util;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Loading listener for ImageLoadUtil: callers only say what to do with the loaded bitmap, the
 * start, failure and cancel callbacks do nothing.
 */
public abstract class ImageLoadingAdapter extends SimpleImageLoadingListener {

    @Override
    public abstract void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

}
