/*
 * Shows news rows with a thumbnail, title, content and input time; tapping a row opens the news
 * detail screen with that news id.
 */
package com.vallenia.project.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.News;
import com.vallenia.project.ui.news.NewsDetailActivity;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;

public class NewsListAdapter extends RecyclerArrayAdapter<News> {

    private Context context;

    public NewsListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new NewsItemHolder(parent);
    }

    private class NewsItemHolder extends BaseViewHolder<News> {

        private LinearLayout ll_content;
        private ImageView iv;
        private TextView tv_title;
        private TextView tv_content;
        private TextView tv_time;

        NewsItemHolder(ViewGroup parent) {
            super(parent, R.layout.rvitem_news);
            ll_content = $(R.id.ll_content);
            iv = $(R.id.iv);
            tv_title = $(R.id.tv_title);
            tv_content = $(R.id.tv_content);
            tv_time = $(R.id.tv_time);
        }

        @Override
        public void setData(final News news) {
            // The thumbnail URL is used as given, without a size suffix appended.
            ImageLoadUtil.setImageWithWhiteBg(news.getThumb(), iv);
            tv_title.setText(news.getTitle());
            tv_content.setText(news.getContent());
            tv_time.setText(news.getInputtime());
            // The listener is set on every bind so it captures the news currently bound to this
            // recycled holder.
            ll_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, NewsDetailActivity.class);
                    intent.putExtra("id", news.getId());
                    context.startActivity(intent);
                }
            });
        }

    }

}
