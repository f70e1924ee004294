/*
 * A section that shows a drawing's original image through an ImageLoadLayout and opens a preview
 * screen when that image is tapped. It is hidden in init and made visible only when setData gets a
 * detail with a non-empty original URL.
 */
package com.vallenia.project.widget.draw;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.vallenia.project.R;
import com.vallenia.project.bean.DrawDetail;
import com.vallenia.project.testdrawdetails.DrawImagepreviewActivity;
import com.vallenia.project.widget.ImageLoadLayout;

public class DrawOriginalView extends FrameLayout {

    private ImageLoadLayout iv_original;

    public DrawOriginalView(Context context) {
        super(context);
        init(context);
    }

    public DrawOriginalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_draw_original, this);

        iv_original = (ImageLoadLayout) findViewById(R.id.iv_original);

        setVisibility(GONE);
    }

    public void setData(final DrawDetail detail) {
        // Both a null detail and an empty original URL return early, leaving the section hidden
        // and with no listener.
        if (detail == null || TextUtils.isEmpty(detail.getOriginal())) return;

        iv_original.setData(detail.getOriginal(), false);

        iv_original.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getContext(), DrawImagepreviewActivity.class);
                // The preview gets the same original URL under the "imageUrl" key, read from the
                // detail at click time.
                i.putExtra("imageUrl", detail.getOriginal());
                getContext().startActivity(i);
            }
        });

        setVisibility(VISIBLE);
    }


}
