/*
 * Inflates a title bar with a back button, a title, a save-draft button and two pop-up panels, one
 * for material and one for tags, and forwards their clicks to a single ClickListener.
 * showAddMaterial and showAddTag make the panels visible. Each panel's close button, and the
 * material panel's submit button, hide the panel before reporting the click. While no listener is
 * set the callbacks are skipped, but the panels are still hidden.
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

public class SendDrawTitleBar extends FrameLayout {
    /**
     * The material panel is shown by showAddMaterial and hidden by both its close button and its
     * submit button.
     */
    private FrameLayout fl_add_material;
    /**
     * The tag panel is shown by showAddTag and hidden only by its close button.
     */
    private FrameLayout fl_add_tag;
    private ClickListener listener;
    private TextView tv_title;

    public SendDrawTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_send_draw_title_bar, this);
        ImageView iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        TextView tv_save_draft = findViewById(R.id.tv_save_draft);
        fl_add_material = findViewById(R.id.fl_add_material);
        ImageView iv_close_material = findViewById(R.id.iv_close_material);
        ImageView iv_submit_material = findViewById(R.id.iv_submit_material);
        fl_add_tag = findViewById(R.id.fl_add_tag);
        ImageView iv_close_tag = findViewById(R.id.iv_close_tag);
        iv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.backClick();
                }
            }
        });
        tv_save_draft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.saveDraftClick();
                }
            }
        });
        iv_close_material.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is hidden before the callback runs, so a listener that calls
                // showAddMaterial again leaves it visible.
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
        iv_close_tag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fl_add_tag.setVisibility(GONE);
                if (listener != null) {
                    listener.closeTagClick();
                }
            }
        });
    }

    public void showAddMaterial() {
        fl_add_material.setVisibility(VISIBLE);
    }

    public void showAddTag() {
        fl_add_tag.setVisibility(VISIBLE);
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one, and passing null turns off
     * every callback.
     */
    public void setClickListener(ClickListener l) {
        listener = l;
    }

    public interface ClickListener {
        void backClick();

        void saveDraftClick();

        void closeMaterialClick();

        void submitMaterialClick();

        void closeTagClick();
    }
}
