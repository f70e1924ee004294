/*
 * Custom view that inflates one knowledge card and shows a news item's title, thumbnail and
 * content. Tapping the card opens the news detail screen for that item. Both constructors run
 * init, so building the view from XML or from code gives the same child views.
 */
package com.vallenia.project.test;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.News;
import com.vallenia.project.ui.news.NewsDetailActivity;
import com.vallenia.project.util.ImageLoadUtil;

public class KnowledgeItemView extends FrameLayout{
    private TextView titleTv,contentTv;
    private ImageView iv;
    private LinearLayout layout;
    public KnowledgeItemView(Context context) {
        super(context);
        init(context);
    }

    public KnowledgeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    private void init(Context context){
        // The layout is inflated straight into this frame, so the views found below are its
        // children.
        LayoutInflater.from(context).inflate(R.layout.layout_knowledge_item,this);
        titleTv= (TextView) findViewById(R.id.knowledge_title);
        contentTv= (TextView) findViewById(R.id.knowledge_content);
        iv= (ImageView) findViewById(R.id.knowledge_iv);
        layout= (LinearLayout) findViewById(R.id.ll_container);
    }
    public void setData(final News news){
        // A null news item leaves the previous text, image and click listener in place.
        if(news==null){
            return ;
        }
        titleTv.setText(news.getTitle());
        ImageLoadUtil.setImageWithWhiteBg(news.getThumb(),iv);
        contentTv.setText(news.getContent());
        // The listener is replaced on each call, so a tap opens the detail screen for the latest
        // item, passing its id under the key "id".
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getContext(), NewsDetailActivity.class);
                intent.putExtra("id",news.getId());
                getContext().startActivity(intent);
            }
        });
    }
}
