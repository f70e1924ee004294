/*
 * Home-page section that lists favourites. It starts hidden. The first setData call with a
 * non-empty list fills the container with one AfavoriteItemView per bean, shows the section, and
 * then ignores later calls. The "more" text opens AfavoriteMoreActivity.
 */
package com.vallenia.project.test;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.AfavoriteBean;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.util.DensityUtil;

import java.util.List;

/**
 * Description : 收藏主页面
 */

public class AfavoriteView extends FrameLayout {
    private Context context;
    private LinearLayout ll_containter;
    private LinearLayout.LayoutParams itemLp;
    /**
     * Latched to true after the first non-empty list; from then on setData returns at once, so
     * newer data never replaces the shown items or the more listener.
     */
    private boolean setSuccess = false;
    private TextView tv_more;

    public AfavoriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();

    }

    private void init() {
        LayoutInflater.from(context).inflate(R.layout.layout_afavorite_view, this);
        ll_containter = (LinearLayout) findViewById(R.id.ll_containter);
        tv_more = (TextView) findViewById(R.id.tv_more);
        // Hidden until data arrives, so an empty or failed load leaves no blank section on screen.
        setVisibility(GONE);
        int itemWidth = (GlobalInfoManager.getScreenWidth(getContext()) - DensityUtil.dp2px(getContext(), 48)) / 2;
        itemLp = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    public void setData(List<AfavoriteBean> afavorites) {
        if (setSuccess)
            return;
        // A null or empty list leaves the view hidden and the latch false, so a later call can
        // still fill it.
        if (afavorites != null && afavorites.size() > 0) {
            // Clears old children first; thanks to the latch this branch runs at most once per
            // view.
            ll_containter.removeAllViews();
            for (int i = 0; i < afavorites.size(); i++) {
                AfavoriteItemView iItemView = new AfavoriteItemView(getContext());
                iItemView.setData(afavorites.get(i));
                ll_containter.addView(iItemView);
            }
            setVisibility(VISIBLE);
            setSuccess = true;
        }
        // Attached on every call that gets past the latch, including ones with an empty list; each
        // call replaces the previous listener.
        tv_more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, AfavoriteMoreActivity.class));
            }
        });
    }

}
