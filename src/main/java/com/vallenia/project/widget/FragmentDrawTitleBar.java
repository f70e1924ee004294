package com.vallenia.project.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallenia.project.R;

/**
 * Title bar of the draw home page: a search box that opens search when tapped. The page slides
 * the bar away while its list scrolls up.
 */
public class FragmentDrawTitleBar extends FrameLayout {

    private SearchClickListener listener;

    public FragmentDrawTitleBar(Context context) {
        super(context);
        init(context);
    }

    public FragmentDrawTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_fragment_draw_title_bar, this);
        TextView tv_search = (TextView) findViewById(R.id.tv_search);
        tv_search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.searchClick();
            }
        });
    }

    public void setSearchClickListener(SearchClickListener listener) {
        this.listener = listener;
    }

    public interface SearchClickListener {
        void searchClick();
    }
}
