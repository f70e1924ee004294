/*
 * Container that stays hidden until setData gets a non-empty list. It then builds one
 * WeekBookItemView per bean, with the separator line hidden on the first only. setSuccess turns
 * every later call into a no-op, so the first non-empty list fixes what is shown.
 */
package com.vallenia.project.test;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.vallenia.project.R;

import java.util.List;

public class WeekBookView extends FrameLayout {

    private LinearLayout ll_containter;

    public WeekBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Set only after a successful fill. Null or empty lists leave it false so a later call can
     * still fill the view.
     */
    private boolean setSuccess = false;

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_weekbook_view, this);
        ll_containter = findViewById(R.id.ll_containter);
        setVisibility(GONE);
    }

    public void setData(List<WeekBookBean> list) {
        if (setSuccess)
            return;
        if (list != null && list.size() > 0) {
            ll_containter.removeAllViews();
            for (int i = 0; i < list.size(); i++) {
                WeekBookItemView item = new WeekBookItemView(getContext());
                if (i == 0) {
                    item.setData(list.get(i), true);
                } else {
                    item.setData(list.get(i), false);
                }
                ll_containter.addView(item);
            }
            setVisibility(VISIBLE);
            setSuccess=true;
        }
    }
}
