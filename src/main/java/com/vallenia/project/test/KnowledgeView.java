/*
 * A container that stays hidden until it first receives a non-empty news list. It then adds one
 * KnowledgeItemView per item and shows itself. The whole_tv link opens NewsListActivity. setData
 * fills the view at most once per instance, and later calls are ignored even when they carry new
 * data.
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
import com.vallenia.project.bean.News;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.news.NewsListActivity;
import com.vallenia.project.util.DensityUtil;

import java.util.List;

public class KnowledgeView extends FrameLayout {
    private LinearLayout ll_containter;
    private LinearLayout.LayoutParams itemLp;
    private boolean setSuccess = false;

    public KnowledgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_knowledge_view, this);
        ll_containter = (LinearLayout) findViewById(R.id.ll_containter);
        TextView whole_tv = (TextView) findViewById(R.id.whole_tv);
        whole_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), NewsListActivity.class));
            }
        });
        // Hidden by default so that the block takes no space before data arrives.
        setVisibility(View.GONE);

        // Half the screen less 48 dp per item; for example (1080-144)/2 = 468 px when 48 dp is 144
        // px.
        int itemWidth = (GlobalInfoManager.getScreenWidth(getContext()) -DensityUtil.dp2px(getContext(), 48)) / 2;
        itemLp = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

    }

    public void  setData(List<News> list) {
        // One-shot guard: after the first successful fill, the view keeps its items.
        if(setSuccess){
            return;
        }
        // A null or empty list leaves the view as it was and does not set the guard, so a later
        // call can still fill it.
        if(list == null || list.size() <= 0) {
            return;
        }
        // Clears anything already in the container before adding the new items.
        ll_containter.removeAllViews();
        for (int i = 0; i < list.size(); ++i) {
            KnowledgeItemView knowledgeItemView = new KnowledgeItemView(getContext());
            knowledgeItemView.setData(list.get(i));
            ll_containter.addView(knowledgeItemView);
        }
        setVisibility(View.VISIBLE);
        setSuccess = true;
    }
}
