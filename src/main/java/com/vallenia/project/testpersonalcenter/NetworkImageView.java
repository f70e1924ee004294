package com.vallenia.project.testpersonalcenter;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.vallenia.project.util.ImageLoadUtil;

/**
 * An image view that shows a picture from a web address (the invitation QR code), loaded through
 * the app's image loader on a white background.
 */
public class NetworkImageView extends AppCompatImageView {

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url) {
        ImageLoadUtil.setImageWithWhiteBg(url, this);
    }
}
