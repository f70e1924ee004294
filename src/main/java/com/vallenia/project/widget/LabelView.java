package com.vallenia.project.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.vallenia.project.util.DensityUtil;

/**
 * Small white text on a rounded tag, such as the "original" mark on a draw card. The tag is
 * black until setBackGroundColor gives it a colour, for instance one taken from the picture.
 */
public class LabelView extends TextView {

    private GradientDrawable background;

    public LabelView(Context context) {
        super(context);
        init(context);
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        background = new GradientDrawable();
        background.setCornerRadius(DensityUtil.dp2px(context, 2));
        background.setColor(Color.BLACK);
        setBackground(background);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        int h = DensityUtil.dp2px(context, 6);
        int v = DensityUtil.dp2px(context, 2);
        setPadding(h, v, h, v);
    }

    public void setBackGroundColor(int color) {
        background.setColor(color);
    }
}
