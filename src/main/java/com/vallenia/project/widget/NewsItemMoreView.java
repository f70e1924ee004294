/*
 * Shows a "more news" label that opens the news list screen when tapped.
 */
package com.vallenia.project.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.ui.news.NewsListActivity;

public class NewsItemMoreView extends FrameLayout {

    private TextView tv_more_news;

    public NewsItemMoreView(Context context) {
        super(context);
        init(context);
    }

    public NewsItemMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_news_item_more, this);
        tv_more_news = (TextView) findViewById(R.id.tv_more_news);
        // The handler is set once at inflation, so every instance opens NewsListActivity with no
        // extras.
        tv_more_news.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getContext().startActivity(new Intent(getContext(), NewsListActivity.class));
            }
        });
    }

}
