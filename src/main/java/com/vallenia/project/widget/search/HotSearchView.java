/*
 * Shows a tag cloud of popular search terms under a title and hands the tapped term to a listener.
 * The view starts hidden. setData copies each bean's content string into the list behind the tag
 * adapter, refreshes the adapter and makes the view visible. Taps are looked up by position in
 * that same string list, so the click handler reads the same data the tags were drawn from.
 */
package com.vallenia.project.widget.search;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.PopularBean;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class HotSearchView extends FrameLayout {
    private TagFlowLayout tfl;
    private TextView tv_popular;
    private List<PopularBean> list_hot_search = new ArrayList<>();
    /**
     * Backs the adapter; setData refills it in place, so the list object handed to the adapter
     * stays the same one.
     */
    private List<String> list = new ArrayList<>();
    private TagAdapter adapter;
    private HotSearchItemClickListener listener;

    public HotSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_hot_search, this);
        tfl = findViewById(R.id.tfl);
        tv_popular = findViewById(R.id.tv_popular);
        adapter = new TagAdapter<String>(list) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) LayoutInflater.from(getContext())
                        .inflate(R.layout.layout_hot_search_tag, tfl, false);
                tv.setText(s);
                return tv;
            }
        };
        tfl.setAdapter(adapter);
        tfl.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // String.valueOf turns a null content into the text "null", which is not empty and
                // so is still passed to the listener.
                final String key = String.valueOf(list.get(position));
                if (TextUtils.isEmpty(key)) return false;
                if (listener != null) listener.itemClick(key);
                return false;
            }
        });
        setVisibility(GONE);
    }

    /**
     * l must not be null, since addAll throws on null. With an empty list the view still becomes
     * visible, but the title stays hidden.
     */
    public void setData(List<PopularBean> l) {
        list_hot_search.clear();
        list_hot_search.addAll(l);
        list.clear();
        for (int i = 0; i < list_hot_search.size(); i++) {
            list.add(list_hot_search.get(i).getContent());
        }
        if (list.size() > 0) {
            tv_popular.setVisibility(VISIBLE);
        } else {
            tv_popular.setVisibility(GONE);
        }
        adapter.notifyDataChanged();
        setVisibility(VISIBLE);
    }

    public void setHotSearchItemClickListener(HotSearchItemClickListener listener) {
        this.listener = listener;
    }

    public interface HotSearchItemClickListener {
        void itemClick(String key);
    }
}
