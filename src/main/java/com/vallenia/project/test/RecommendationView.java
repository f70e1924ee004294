/*
 * Footer view that stays hidden until it gets a non-empty recommendation list. It then lays out
 * one item view per entry at a fixed half-screen width and becomes visible. After the first
 * successful fill, later setData calls do nothing. The "more" text opens the full recommendation
 * web page.
 */
package com.vallenia.project.test;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.CommodityRecoBean;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.util.DensityUtil;

import java.util.List;

/**
 * 商品推荐对外view
 */
public class RecommendationView extends FrameLayout{
    private LinearLayout ll_containter;
    private TextView tv_more;
    private LinearLayout.LayoutParams itemLp;
    /**
     * Becomes true after the first non-empty fill and is never reset.
     */
    private boolean setSuccess = false;
    /**
     * Kept for starting the "more" screen from the click listener.
     */
    private Context context;

    public RecommendationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_footer_recomm_view, this);
        ll_containter = (LinearLayout) findViewById(R.id.ll_containter);
        tv_more = (TextView) findViewById(R.id.tv_more);
        setVisibility(GONE);
        // Two items per screen width after 26dp of margins; on a 1080px screen at density 3 that
        // is (1080 - 78) / 2 = 501px.
        int itemWidth = (GlobalInfoManager.getScreenWidth(getContext()) - DensityUtil.dp2px(getContext(), 26)) / 2;
        itemLp = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setData(List<CommodityRecoBean> mCommodityRecoBeanList) {
        // Once filled, a call returns here, before the click listener below is set again.
        if (setSuccess) return;
        // A null or empty list leaves the view hidden and the flag false, so a later call can
        // still fill it.
        if (mCommodityRecoBeanList != null && mCommodityRecoBeanList.size() > 0) {
            // Clears the container so that it holds only the entries of this list.
            ll_containter.removeAllViews();
            for (int i = 0; i < mCommodityRecoBeanList.size(); i++) {
                RecommendationItemView riv = new RecommendationItemView(getContext());
                riv.setData(mCommodityRecoBeanList.get(i));
                ll_containter.addView(riv, itemLp);
            }
            setVisibility(View.VISIBLE);
            setSuccess = true;
        }
        // Set on every call until the first successful fill, including calls with an empty list.
        tv_more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, RecommendationMoreActivity.class));
            }
        });

    }

}
