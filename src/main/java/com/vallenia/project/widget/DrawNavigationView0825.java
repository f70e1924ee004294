package com.vallenia.project.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.ui.contacts.ContactsActivity;
import com.vallenia.project.ui.draw.DrawListActivity;
import com.vallenia.project.ui.draw.DrawNewAndHotActivity;
import com.vallenia.project.ui.highlight.HighLightListActivity;
import com.vallenia.project.ui.intelligent.IntelligentParamsActivity0614;
import com.vallenia.project.ui.knowledge.MaterialListActivity;
import com.vallenia.project.ui.opus.OpusListActivity;

/**
 * Entries of the draw home page header: all draws, newest and hottest draws, highlight
 * collections, intelligent matching, works, materials and the dynamics of followed people. The
 * dynamics entry carries the count of unread dynamics until it is opened.
 */
public class DrawNavigationView0825 extends FrameLayout {

    private TextView tv_dynamic_num;

    public DrawNavigationView0825(Context context) {
        super(context);
        init(context);
    }

    public DrawNavigationView0825(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_draw_navigation_view0825, this);
        tv_dynamic_num = (TextView) findViewById(R.id.tv_dynamic_num);
        tv_dynamic_num.setVisibility(GONE);

        opens(R.id.tv_draw, DrawListActivity.class);
        opens(R.id.tv_new_and_hot, DrawNewAndHotActivity.class);
        opens(R.id.tv_highlight, HighLightListActivity.class);
        opens(R.id.tv_intelligent, IntelligentParamsActivity0614.class);
        opens(R.id.tv_opus, OpusListActivity.class);
        opens(R.id.tv_material, MaterialListActivity.class);
        findViewById(R.id.fl_dynamic).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_dynamic_num.setVisibility(GONE);
                getContext().startActivity(new Intent(getContext(), ContactsActivity.class));
            }
        });
    }

    private void opens(int viewId, final Class<?> activity) {
        findViewById(viewId).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), activity));
            }
        });
    }

    public void setDynamicNum(String num) {
        tv_dynamic_num.setText(num);
        tv_dynamic_num.setVisibility(VISIBLE);
    }
}
