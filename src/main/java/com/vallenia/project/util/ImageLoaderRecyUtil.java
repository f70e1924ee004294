package com.vallenia.project.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Image loader for one screen whose bitmaps are freed together: each bitmap it shows is kept in
 * a list, and clearBitampList recycles them when the screen goes away. The bitmaps are therefore
 * not put in the shared memory cache (only on disk), so no other screen gets a recycled one.
 */
public class ImageLoaderRecyUtil {

    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(new ColorDrawable(Color.WHITE))
            .showImageForEmptyUri(new ColorDrawable(Color.WHITE))
            .showImageOnFail(new ColorDrawable(Color.WHITE))
            .cacheInMemory(false).cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .considerExifParams(true)
            .build();

    private final List<Bitmap> bitmapList = new ArrayList<>();

    public void setImageWithWhiteBg(String url, ImageView iv) {
        ImageLoader.getInstance().displayImage(url, iv, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    synchronized (bitmapList) {
                        bitmapList.add(loadedImage);
                    }
                }
            }
        });
    }

    public void clearBitampList() {
        synchronized (bitmapList) {
            for (Bitmap bitmap : bitmapList) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            bitmapList.clear();
        }
    }

}
