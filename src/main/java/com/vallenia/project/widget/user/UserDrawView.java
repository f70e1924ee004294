/*
 * Shows a preview of up to three of a user's paintings on their profile, with a count label that
 * opens the full list. setData reads the painting list from UserDetail, fills the first one to
 * three slots through setImage, then makes the widget visible. Each slot opens DrawDetailActivity
 * for its item and, once its thumbnail loads, takes a background color from the image with
 * Palette. Thumbnail URLs get a size suffix whose height and width are computed once and cached in
 * fields, so every slot requests the same size.
 */
package com.vallenia.project.widget.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.graphics.Palette;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.UserDetail;
import com.vallenia.project.bean.UserDraw;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.testpersonalcenter.UserDrawListActivity2;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.ImageLoadingAdapter;

import java.util.List;

public class UserDrawView extends FrameLayout {
    private FrameLayout fl1, fl2, fl3;
    private ImageView iv1, iv2, iv3;
    private TextView tv_num;

    private String image_url_suffix;
    private int imageWidth;

    /**
     * Field initializers run after the FrameLayout constructor returns, so getResources() is
     * usable here. This color is both the fallback passed to Palette and the marker for no dark
     * vibrant color found.
     */
    private final int DEFAULT_VIBRANT_DARK = getResources().getColor(R.color.colorPrimary);

    public UserDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.layout_user_draw, this);
        fl1 = (FrameLayout)findViewById(R.id.fl1);
        fl2 = (FrameLayout)findViewById(R.id.fl2);
        fl3 = (FrameLayout)findViewById(R.id.fl3);
        iv1 = (ImageView)findViewById(R.id.iv1);
        iv2 = (ImageView)findViewById(R.id.iv2);
        iv3 = (ImageView)findViewById(R.id.iv3);
        tv_num = (TextView)findViewById(R.id.tv_num);

        setVisibility(GONE);
    }

    /**
     * Shows the widget and returns true only when the painting list has entries, and it expects
     * getPainting_list() to be non-null. Slots fill in order, so a list of 2 fills fl1 and fl2 and
     * leaves fl3 untouched.
     */
    public boolean setData(final UserDetail detail){
        if(detail == null)
            return false;

        final List<UserDraw> drawList = detail.getPainting_list();

        if(drawList.size() > 0){

            // The label uses the painting count from the detail, not drawList.size(), so it can
            // show a total larger than the three previews.
            tv_num.setText(TextUtils.concat(detail.getPainting_count(), "篇画谱"));
            tv_num.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), UserDrawListActivity2.class);
                    intent.putExtra("userid", detail.getUserid());
                    intent.putExtra("username", detail.getNickname());
                    getContext().startActivity(intent);
                }
            });

            setImage(drawList.get(0), fl1, iv1);

            if(drawList.size() > 1){
                setImage(drawList.get(1), fl2, iv2);

                if(drawList.size() > 2){
                    setImage(drawList.get(2), fl3, iv3);
                }
            }

            setVisibility(VISIBLE);

            return true;
        }else
            return false;
    }

    /**
     * Makes one slot visible, binds its tap to the item's id and loads its thumbnail. fl is final
     * because the Palette callback colors it after the image arrives.
     */
    private void setImage(final UserDraw draw, final FrameLayout fl, ImageView iv){
        fl.setVisibility(VISIBLE);
        fl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), DrawDetailActivity.class);
                intent.putExtra("id", draw.getId());
                getContext().startActivity(intent);
            }
        });

        ImageLoadUtil.setImageWithWhiteBg(TextUtils.concat(draw.getThumb(), getImageSuffix()).toString(), iv, new ImageLoadingAdapter(){
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Palette.from(loadedImage)
                        .generate(new Palette.PaletteAsyncListener() {
                            @Override
                            public void onGenerated(Palette palette) {
                                // getDarkVibrantColor returns the default when no such swatch
                                // exists, so this comparison leaves the background unchanged in
                                // that case. It also leaves it unchanged when the extracted color
                                // equals the default.
                                int darkVibrantColor = palette.getDarkVibrantColor(DEFAULT_VIBRANT_DARK);
                                if (darkVibrantColor != DEFAULT_VIBRANT_DARK)
                                    fl.setBackgroundColor(darkVibrantColor);
                            }
                        });
            }
        });
    }

    /**
     * Built on first use and then reused. The height part is 120dp in pixels and the width part is
     * getImageWidth(), so the suffix reflects the screen size at the first call.
     */
    private String getImageSuffix(){
        if(TextUtils.isEmpty(image_url_suffix)){
            image_url_suffix = TextUtils.concat("@1e_1c_0o_0l_", String.valueOf(DensityUtil.dp2px(getContext(), 120f)), "h_",
                    String.valueOf(getImageWidth()), "w.png").toString();
        }

        return image_url_suffix;
    }

    /**
     * Gives three equal columns after 48dp of horizontal space is taken out. With a 1080px screen
     * and 48dp giving 144px, each slot is (1080 - 144) / 3 = 312px. Integer division drops any
     * remainder, and 0 means not yet computed.
     */
    private int getImageWidth(){
        if(imageWidth == 0)
            imageWidth = (GlobalInfoManager.getScreenWidth(getContext()) - DensityUtil.dp2px(getContext(), 48f)) / 3;

        return imageWidth;
    }
}
