/*
 * Shows the painting linked to an opus as a thumbnail, title and intro, and opens
 * DrawDetailActivity with the painting id when tapped. The view starts hidden and becomes visible
 * only once setData gets a detail with a non-empty painting id.
 */
package com.vallenia.project.widget.opus;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.OpusDetail;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoadUtil;

/**
 *  画作
 */

public class OpusDrawView extends FrameLayout {

    private FrameLayout fl_content ;
    private ImageView iv ;
    private TextView tv_title , tv_intro;
    private String image_url_suffix;

    public OpusDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.layout_opus_draw , this);
        fl_content = (FrameLayout) findViewById(R.id.fl_content);
        iv = (ImageView) findViewById(R.id.iv);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_intro = (TextView) findViewById(R.id.tv_intro);
        setVisibility(GONE);
    }

    public void setData(final OpusDetail detail){
        // Without a painting id there is nothing to open, so the view keeps its current content
        // and visibility, which is hidden after init.
        if (null == detail || TextUtils.isEmpty(detail.getPaintid())) return;
        // The thumbnail URL is the detail's thumb URL with the cached size suffix appended.
        ImageLoadUtil.setImageWithWhiteBg(TextUtils.concat(detail.getPaintthumb() , getImageSuffix()).toString() , iv);
        tv_title.setText(detail.getPainttitle());
        tv_intro.setText(detail.getPaintcontent());
        fl_content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext() , DrawDetailActivity.class);
                intent.putExtra("id" , detail.getPaintid());
                getContext().startActivity(intent);
            }
        });
        // Revealed only after the image, both texts and the click handler are in place.
        setVisibility(VISIBLE);
    }


    /**
     * Builds the suffix on first use and reuses it afterwards. The height is 56dp and the width
     * 72dp, both in pixels, so at 3 px per dp the suffix ends in "168h_216w.png".
     */
    private String getImageSuffix(){
        if (TextUtils.isEmpty(image_url_suffix)){
            image_url_suffix = TextUtils.concat("@" , "1e_" , "1c_" ,
                    "0o_" , "0l_" ,
                    String.valueOf(DensityUtil.dp2px(getContext() , 56)) , "h_" , String.valueOf(DensityUtil.dp2px(getContext() , 72)) ,"w.png").toString();
        }
        return image_url_suffix;
    }
}
