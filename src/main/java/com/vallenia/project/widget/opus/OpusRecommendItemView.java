/*
 * Renders one recommended painting as a card with a thumbnail, title and intro, and opens
 * DrawDetailActivity with its id on tap. Unlike the other opus widgets, it also has a code-only
 * constructor and does not hide itself in init. The thumbnail URL gets a size suffix built from
 * pixel dimensions that are computed once and cached.
 */
package com.vallenia.project.widget.opus;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.OpusRecommend;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoadUtil;

/**
 *   推荐ItemView
 */

public class OpusRecommendItemView extends FrameLayout {

    private CardView cv_content ;
    private ImageView iv ;
    private TextView tv_title , tv_intro;
    private String image_url_suffix;

    public OpusRecommendItemView(Context context) {
        super(context);
        init(context);
    }

    public OpusRecommendItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.layout_opus_recommed_item , this);
        cv_content = (CardView) findViewById(R.id.cv_content);
        iv = (ImageView) findViewById(R.id.iv);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_intro = (TextView) findViewById(R.id.tv_intro);
    }


    /**
     * Zero means not yet computed. Both sizes are filled on first use and reused afterwards.
     */
    private int imageWidth , imageHeight;
    private int getImageWidth(){
        if (imageWidth == 0){
            // The width is the screen width minus 136dp. On a 1080px screen at 3 px per dp that is
            // 1080 - 408 = 672.
            imageWidth = GlobalInfoManager.getScreenWidth(getContext()) - DensityUtil.dp2px(getContext() ,68 + 68);
        }
        return imageWidth;
    }

    private int getImageHeight(){
        if (imageHeight == 0){
            imageHeight = DensityUtil.dp2px(getContext() , 160);
        }
        return imageHeight;
    }

    /**
     * Cached after the first build. With a height of 480 (160dp at 3 px per dp) and the width of
     * 672 above, it ends in "480h_672w.png".
     */
    private String getImageSuffix(){
        if (TextUtils.isEmpty(image_url_suffix)){
            image_url_suffix = TextUtils.concat("@" , "1e_" , "1c_" ,
                    "0o_" , "0l_" ,
                    String.valueOf(getImageHeight()) , "h_" , String.valueOf(getImageWidth()) ,"w.png").toString();
        }
        return image_url_suffix;
    }

    public void setData(final OpusRecommend draw){
        // A null item leaves the previous content and click handler in place.
        if (null == draw) return;
        ImageLoadUtil.setImageWithWhiteBg(TextUtils.concat(draw.getThumb() , getImageSuffix()).toString() , iv);
        tv_title.setText(draw.getTitle());
        tv_intro.setText(draw.getIntroduce());
        cv_content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext() , DrawDetailActivity.class);
                intent.putExtra("id" , draw.getId());
                getContext().startActivity(intent);
            }
        });
    }
}
