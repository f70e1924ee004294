/*
 * Compound view that inflates a layout with four text fields and fills them from a DrawDetail: the
 * difficulty with a star suffix, the consume value with an hours suffix, the getFication text as
 * is, and the step count with a steps suffix.
 */
package com.vallenia.project.testdrawdetails.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.DrawDetail;

public class DrawBasicInfoView2  extends FrameLayout{
    private TextView tv_difficulty;
    private TextView tv_consume;
    private TextView tv_fication;
    private TextView tv_steps;
    public DrawBasicInfoView2(Context context) {
        super(context);
        init(context);
    }

    public DrawBasicInfoView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_draw_baisc_info2, this);
        tv_difficulty = findViewById(R.id.tv_difficulty);
        tv_consume = findViewById(R.id.tv_consume);
        tv_fication = findViewById(R.id.tv_fication);
        tv_steps = findViewById(R.id.tv_steps);
    }

    public void setData(DrawDetail detail) {
        // A null detail leaves whatever text the fields already show.
        if(detail == null) return ;
        // The number is joined to a Chinese unit word, e.g. a difficulty of 3 shows as "3星";
        // consume and steps are shown the same way with their own units.
        tv_difficulty.setText(detail.getDifficulty()+"星");
        tv_consume.setText(detail.getConsume()+"小时");
        tv_fication.setText(detail.getFication());
        tv_steps.setText(detail.getSteps()+"步");
    }
}
