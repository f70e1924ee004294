/*
 * Shows one news entry as a card with a thumbnail and title. setData fills both and makes a tap on
 * the card open the news detail screen for that entry.
 */
package com.vallenia.project.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.News;
import com.vallenia.project.ui.news.NewsDetailActivity;
import com.vallenia.project.util.ImageLoadUtil;

public class NewsItemView extends FrameLayout {

    private CardView cv_content;
    private ImageView iv;
    private TextView tv_title;

    public NewsItemView(Context context) {
        super(context);
        init(context);
    }

    public NewsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_draw_news_item, this);
        cv_content = (CardView) findViewById(R.id.cv_content);
        iv = (ImageView) findViewById(R.id.iv);
        tv_title = (TextView) findViewById(R.id.tv_title);
    }

    /**
     * A null news is ignored, keeping whatever title, image and click handler the card already
     * had.
     */
    public void setData(final News news) {
        if (news == null) return;
        tv_title.setText(news.getTitle());
        ImageLoadUtil.setImageWithWhiteBg(news.getThumb(), iv);
        // news is final so the handler can read its id when tapped; each call replaces the
        // previous handler.
        cv_content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), NewsDetailActivity.class);
                // The detail screen gets only the news id, under the key "id".
                intent.putExtra("id", news.getId());
                getContext().startActivity(intent);
            }
        });
    }

}
