/*
 * Shows one rounded thumbnail of another drawing and, when tapped, opens DrawDetailActivity with
 * that drawing's id. Both constructors store the context used to start the activity. setData must
 * run before a tap does anything.
 */
package com.vallenia.project.testdrawdetails.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.vallenia.project.R;
import com.vallenia.project.bean.OtherListBean;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.util.ImageLoaderRecyUtil;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * 其他插图 item
 */

public class OtherPicsItemView extends FrameLayout {
    private RoundedImageView iv;
    /**
     * Kept so the click listener can start the activity; it is the same context that is passed to
     * super.
     */
    private Context context;

    /**
     * OtherPicsView creates items in a loop with this code-only constructor.
     */
    public OtherPicsItemView(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    public OtherPicsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }
    
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_other_pics_item, this);
        iv = (RoundedImageView) findViewById(R.id.iv);
    }
    
    /**
     * The bean is final so the listener can read its id at tap time. Each call replaces the
     * previous listener.
     */
    public void setData(final OtherListBean otherListBean, ImageLoaderRecyUtil imageLoaderRecyUtil) {
        imageLoaderRecyUtil.setImageWithWhiteBg(otherListBean.getThumb(), iv);
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DrawDetailActivity.class);
                intent.putExtra("id", otherListBean.getId());
                context.startActivity(intent);
            }
        });
    }
}
