/*
 * Shows a preview of up to three of a user's works on their profile, plus a count label that opens
 * the complete works list. setData takes the works list from UserDetail, fills slots one to three
 * in order through setImage, and makes the widget visible. Each slot opens OpusDetailActivity2 for
 * its work. After the picture loads, Palette's dark vibrant color is applied as the slot
 * background. The URL size suffix and the column width are computed once and kept in fields for
 * all three slots.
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
import com.vallenia.project.bean.UserOpus;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testbookdetails.OpusDetailActivity2;
import com.vallenia.project.testpersonalcenter.UserOpusListActivity2;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.ImageLoadingAdapter;

import java.util.List;

public class UserOpusView extends FrameLayout {

    private FrameLayout fl1, fl2, fl3;
    private ImageView iv1, iv2, iv3;
    private TextView tv_num;

    private String image_url_suffix;
    private int imageWidth;

    /**
     * Initialized after the superclass constructor, so resources are available. This color serves
     * as Palette's fallback and as the sign that no dark vibrant swatch was found.
     */
    private final int DEFAULT_VIBRANT_DARK = getResources().getColor(R.color.colorPrimary);

    public UserOpusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.layout_user_opus, this);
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
     * Returns true and shows the widget only for a non-empty works list; getCopys_list() must be
     * non-null. With one work only fl1 is filled, with two fl1 and fl2, and with three or more the
     * first three.
     */
    public boolean setData(final UserDetail detail){
        if(detail == null)
            return false;

        final List<UserOpus> opusList = detail.getCopys_list();

        if(opusList.size() > 0){

            // The label shows the total from getCopys_count(), which can exceed the three works
            // previewed.
            tv_num.setText(TextUtils.concat(detail.getCopys_count(), "个作品"));
            tv_num.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), UserOpusListActivity2.class);
                    intent.putExtra("userid", detail.getUserid());
                    intent.putExtra("username", detail.getNickname());
                    getContext().startActivity(intent);
                }
            });

            setImage(opusList.get(0), fl1, iv1);

            if(opusList.size() > 1){
                setImage(opusList.get(1), fl2, iv2);

                if(opusList.size() > 2){
                    setImage(opusList.get(2), fl3, iv3);
                }
            }

            setVisibility(VISIBLE);

            return true;
        }else
            return false;
    }

    /**
     * Shows one slot, makes its tap open the work's detail by id and starts its image load. The
     * slot is final so the asynchronous Palette callback can recolor it later.
     */
    private void setImage(final UserOpus opus, final FrameLayout fl, ImageView iv){
        fl.setVisibility(VISIBLE);
        fl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), OpusDetailActivity2.class);
                intent.putExtra("id", opus.getId());
                getContext().startActivity(intent);
            }
        });

        ImageLoadUtil.setImageWithWhiteBg(TextUtils.concat(opus.getImages(), getImageSuffix()).toString(), iv, new ImageLoadingAdapter(){
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Palette.from(loadedImage)
                        .generate(new Palette.PaletteAsyncListener() {
                            @Override
                            public void onGenerated(Palette palette) {
                                // When Palette has no dark vibrant swatch it hands back the
                                // default, and the check then keeps the slot's existing
                                // background. The same happens if the extracted color equals the
                                // default exactly.
                                int darkVibrantColor = palette.getDarkVibrantColor(DEFAULT_VIBRANT_DARK);
                                if (darkVibrantColor != DEFAULT_VIBRANT_DARK)
                                    fl.setBackgroundColor(darkVibrantColor);
                            }
                        });
            }
        });
    }

    /**
     * Cached after the first call; it combines a 120dp height in pixels with the computed column
     * width, so every later thumbnail URL ends with the same suffix.
     */
    private String getImageSuffix(){
        if(TextUtils.isEmpty(image_url_suffix)){
            image_url_suffix = TextUtils.concat("@1e_1c_0o_0l_", String.valueOf(DensityUtil.dp2px(getContext(), 120f)), "h_",
                    String.valueOf(getImageWidth()), "w.png").toString();
        }

        return image_url_suffix;
    }

    /**
     * Screen width minus 48dp, split into three columns: a 720px screen with 48dp equal to 96px
     * gives (720 - 96) / 3 = 208px. A stored 0 triggers recomputation.
     */
    private int getImageWidth(){
        if(imageWidth == 0)
            imageWidth = (GlobalInfoManager.getScreenWidth(getContext()) - DensityUtil.dp2px(getContext(), 48f)) / 3;

        return imageWidth;
    }
}
