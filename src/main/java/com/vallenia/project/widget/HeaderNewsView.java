package com.vallenia.project.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.vallenia.project.R;
import com.vallenia.project.bean.News;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.util.DensityUtil;

import java.util.List;

/**
 * Horizontal row of news cards in the draw home page header, ending in a "more" tile that opens
 * the news list. The row is hidden while it has no news.
 */
public class HeaderNewsView extends FrameLayout {

    private LinearLayout ll_container;
    private LinearLayout.LayoutParams itemLp;

    public HeaderNewsView(Context context) {
        super(context);
        init(context);
    }

    public HeaderNewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_header_news_view, this);
        ll_container = (LinearLayout) findViewById(R.id.ll_container);
        setVisibility(GONE);

        int w = (GlobalInfoManager.getScreenWidth(getContext()) - DensityUtil.dp2px(getContext(), 48)) / 2;
        itemLp = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Replaces the cards; called again on every refresh of the page.
     */
    public void setData(List<News> list) {
        ll_container.removeAllViews();
        if (list == null || list.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        for (News news : list) {
            NewsItemView view = new NewsItemView(getContext());
            view.setData(news);
            ll_container.addView(view, itemLp);
        }
        ll_container.addView(new NewsItemMoreView(getContext()), itemLp);
        setVisibility(VISIBLE);
    }
}
