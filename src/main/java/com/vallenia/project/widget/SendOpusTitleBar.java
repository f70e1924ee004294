/*
 * Inflates a title bar with a back button and one pop-up material panel, and forwards their clicks
 * to a single ClickListener. showAddMaterial makes the panel visible. Its close, submit and more
 * buttons each hide it first and then report their own callback, so a listener that reopens the
 * panel leaves it visible. Back only reports backClick, and no callback runs while no listener is
 * set.
 */
package com.vallenia.project.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenia.project.R;

public class SendOpusTitleBar extends FrameLayout {
    /**
     * Only showAddMaterial shows this panel, while three separate buttons hide it.
     */
    private FrameLayout fl_add_material;
    private ClickListener listener;

    public SendOpusTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_send_opus_title_bar, this);
        ImageView iv_back = findViewById(R.id.iv_back);
        fl_add_material = findViewById(R.id.fl_add_material);
        ImageView iv_close_material = findViewById(R.id.iv_close_material);
        ImageView iv_submit_material = findViewById(R.id.iv_submit_material);
        TextView tv_more = findViewById(R.id.tv_more);
        iv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.backClick();
                }
            }
        });
        iv_close_material.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fl_add_material.setVisibility(GONE);
                if (listener != null) {
                    listener.closeMaterialClick();
                }
            }
        });
        iv_submit_material.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fl_add_material.setVisibility(GONE);
                if (listener != null) {
                    listener.submitMaterialClick();
                }
            }
        });
        tv_more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The more button hides the panel in the same way as close and submit, then calls
                // moreMaterialClick.
                fl_add_material.setVisibility(GONE);
                if (listener != null) {
                    listener.moreMaterialClick();
                }
            }
        });
    }

    public void showAddMaterial() {
        fl_add_material.setVisibility(VISIBLE);
    }

    /**
     * Only one listener is kept; setting another replaces it.
     */
    public void setClickListener(ClickListener l) {
        listener = l;
    }

    public interface ClickListener {
        void backClick();

        void closeMaterialClick();

        void submitMaterialClick();

        void moreMaterialClick();
    }
}
