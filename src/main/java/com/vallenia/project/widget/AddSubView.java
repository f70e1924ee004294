package com.vallenia.project.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;

/**
 * Quantity stepper "- n +" of a good in a buy list. The count starts at 1 and never goes below
 * it; the minus button is disabled at 1.
 */
public class AddSubView extends LinearLayout {

    private static final int MIN_NUM = 1;

    private TextView tv_sub;
    private TextView tv_num;
    private int num = MIN_NUM;

    public AddSubView(Context context) {
        super(context);
        init(context);
    }

    public AddSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_add_sub_view, this);
        tv_sub = (TextView) findViewById(R.id.tv_sub);
        tv_num = (TextView) findViewById(R.id.tv_num);
        TextView tv_add = (TextView) findViewById(R.id.tv_add);
        tv_sub.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showNum(num - 1);
            }
        });
        tv_add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showNum(num + 1);
            }
        });
        showNum(MIN_NUM);
    }

    private void showNum(int n) {
        num = Math.max(MIN_NUM, n);
        tv_num.setText(String.valueOf(num));
        tv_sub.setEnabled(num > MIN_NUM);
    }
}
