/*
 * Stays hidden until the first non-empty list of recommended users arrives. It then adds one
 * RecommendAttItemView per bean and becomes visible. setData fills the container at most once per
 * view instance. The more link opens RecommAttActivity.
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
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.test.search.RecommendBean;
import com.vallenia.project.testfollow.RecommAttActivity;
import com.vallenia.project.util.DensityUtil;

import java.util.List;

public class RecommendAttView extends FrameLayout {
    private Context context;
    private LinearLayout ll_containter;
    private LinearLayout.LayoutParams itemLp;
    private boolean setSuccess = false;
    private TextView                  tv_more;

    public RecommendAttView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater.from(context).inflate(R.layout.layout_recommatt_view, this);
        ll_containter = (LinearLayout) findViewById(R.id.ll_containter);
        tv_more = (TextView) findViewById(R.id.tv_more);

        setVisibility(View.GONE);

        // Half the screen less 48 dp; for example (1080-144)/2 = 468 px when 48 dp is 144 px.
        int itemWidth = (GlobalInfoManager.getScreenWidth(getContext()) -DensityUtil.dp2px(getContext(), 48)) / 2;
        itemLp = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    public void  setData(List<RecommendBean> list) {
        // After a successful fill, later calls return here, before the listener below is set
        // again; it was already attached during the first fill.
        if(setSuccess){
            return;
        }
        // A null or empty list adds nothing and leaves the view hidden and the guard unset, so a
        // later call can still fill it.
        if(list != null && list.size() > 0) {
            ll_containter.removeAllViews();
            for (int i = 0; i < list.size(); ++i) {
                RecommendAttItemView recommendAttItemView = new RecommendAttItemView(getContext());
                recommendAttItemView.setData(list.get(i));
                ll_containter.addView(recommendAttItemView);
            }
            setVisibility(View.VISIBLE);
            setSuccess = true;
        }
        // Runs on every call up to and including the first fill, empty calls too, so the more link
        // works once setData has been called at least once.
        tv_more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, RecommAttActivity.class));
            }
        });
    }
}
