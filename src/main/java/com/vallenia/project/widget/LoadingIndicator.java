/*
 * A full-screen loading overlay with a title and an optional second line of text. setStyle fills
 * both labels, falling back to a fixed default title when none is given, and sets the click
 * handler of the outer frame.
 */
package com.vallenia.project.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallenia.project.R;

public class LoadingIndicator extends FrameLayout {

    private FrameLayout fl_outer;
    private TextView tv_title;
    private TextView tv_instruction;

    public LoadingIndicator(Context context) {
        super(context);
        init(context);
    }

    public LoadingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_loading_indicator, this);
        fl_outer = (FrameLayout) findViewById(R.id.fl_outer);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_instruction = (TextView) findViewById(R.id.tv_instruction);
    }

    /**
     * An empty or null instruction clears the second line and hides it with GONE so it takes no
     * space.
     */
    public void setStyle(String title, String instruction, boolean notClickable) {
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        } else {
            // A null or empty title shows this fixed default text instead.
            tv_title.setText("处理中，请稍候...");
        }
        if (!TextUtils.isEmpty(instruction)) {
            tv_instruction.setText(instruction);
            tv_instruction.setVisibility(VISIBLE);
        } else {
            tv_instruction.setText("");
            tv_instruction.setVisibility(GONE);
        }
        // When true the outer frame's listener is cleared; when false it gets a listener that does
        // nothing when tapped.
        if (notClickable) {
            fl_outer.setOnClickListener(null);
        } else {
            fl_outer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        }
    }

}
