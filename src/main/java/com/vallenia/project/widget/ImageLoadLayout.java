package com.vallenia.project.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vallenia.project.R;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.ImageLoaderRecyUtil;

/**
 * A picture at the full width of the layout, as tall as its aspect ratio makes it, with a play
 * mark over it when the picture stands for a video. Taps go to the layout's click listener.
 */
public class ImageLoadLayout extends FrameLayout {

    private ImageView iv;
    private ImageView iv_play;

    public ImageLoadLayout(Context context) {
        super(context);
        init(context);
    }

    public ImageLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_image_load_layout, this);
        iv = (ImageView) findViewById(R.id.iv);
        iv_play = (ImageView) findViewById(R.id.iv_play);
    }

    public void setData(String url, boolean isVideo) {
        iv_play.setVisibility(isVideo ? VISIBLE : GONE);
        ImageLoadUtil.setImageWithWhiteBg(url, iv);
    }

    /**
     * Loads through the screen's loader, which frees the bitmaps when the screen goes away.
     */
    public void setData(String url, boolean isVideo, ImageLoaderRecyUtil loader) {
        iv_play.setVisibility(isVideo ? VISIBLE : GONE);
        loader.setImageWithWhiteBg(url, iv);
    }
}
