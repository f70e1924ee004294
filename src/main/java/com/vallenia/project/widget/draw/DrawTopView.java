/*
 * Shows the top thumbnail of a DrawDetail with its input time, plus a video badge when the detail
 * carries a video string. The view starts hidden and becomes visible only after setData runs with
 * a non-null detail. Tapping the thumbnail opens either an image preview or a video player, chosen
 * by whether the detail's video string is empty.
 */
package com.vallenia.project.widget.draw;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.DrawDetail;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testdrawdetails.DrawImagepreviewActivity;
import com.vallenia.project.ui.video.VideoPlayActivity;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoaderRecyUtil;

public class DrawTopView extends FrameLayout {
    private Context context;
    private ImageView iv_top, iv_video_bg;
    private TextView tv_time;
    private int ivWidth, minImageHeight;


    public DrawTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater.from(context).inflate(R.layout.layout_draw_top, this);
        iv_top = (ImageView) findViewById(R.id.iv_top);
        iv_video_bg = (ImageView) findViewById(R.id.iv_video_bg);
        tv_time = (TextView) findViewById(R.id.tv_time);
        // Hidden until setData fills it, so a null detail passed first leaves nothing on screen.
        setVisibility(GONE);
        // Screen width from GlobalInfoManager, and 240dp converted by DensityUtil.dp2px for the
        // current density.
        ivWidth = GlobalInfoManager.getScreenWidth(context);
        minImageHeight = DensityUtil.dp2px(context, 240);
    }

    public void setData(final DrawDetail detail, ImageLoaderRecyUtil imageLoaderRecyUtil, final ColorGenerateListener listener) {
        if (detail == null) return;
        imageLoaderRecyUtil.setImageWithWhiteBg(detail.getThumb(), iv_top);
        // The badge is shown exactly when the video string is non-empty, matching the branch the
        // click handler takes.
        if (TextUtils.isEmpty(detail.getVideo())) {
            iv_video_bg.setVisibility(GONE);
        } else iv_video_bg.setVisibility(VISIBLE);
        iv_top.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same emptiness test as above, evaluated again on each tap against the captured
                // detail; the extra keys are what each target activity is given.
                if (TextUtils.isEmpty(detail.getVideo())) {
                    Intent i = new Intent(getContext(), DrawImagepreviewActivity.class);
                    i.putExtra("imageUrl", detail.getThumb());
                    getContext().startActivity(i);
                } else {
                    Intent i = new Intent(getContext(), VideoPlayActivity.class);
                    i.putExtra("videoPath", detail.getVideo());
                    getContext().startActivity(i);
                }
            }
        });
        tv_time.setText(detail.getInputtime());
        setVisibility(VISIBLE);
    }

    public interface ColorGenerateListener {
        void colorGenerate(Bitmap b, int width, int height);
    }
}
