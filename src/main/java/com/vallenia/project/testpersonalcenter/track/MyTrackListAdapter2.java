/*
 * Outer list adapter: each row is one MyTrack date group, with a title showing its date and a
 * nested three-column grid of items. Every bind creates a new MyTrackListRvAdapter for the inner
 * RecyclerView. isSelect is passed down to that adapter and also picks the grid's source. In
 * select mode every row shows the list given to setData; otherwise each row shows its own group's
 * items.
 */
package com.vallenia.project.testpersonalcenter.track;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.MyTrack;
import com.vallenia.project.bean.TrackItem;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyTrackListAdapter2 extends RecyclerArrayAdapter<MyTrack> {
    private Context context;
    private boolean isSelect;
    private List<TrackItem> trackItems;
    public MyTrackListAdapter2(Context context, boolean isSelect) {
        super(context);
        this.context = context;
        this.isSelect = isSelect;
        trackItems = new ArrayList<>();
    }

    /**
     * Keeps the caller's list by reference; it affects only rows bound after this call, and only
     * in select mode.
     */
    public void setData(List<TrackItem> trackItems){
        this.trackItems = trackItems;
    }
    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyTrackItemViewHolder(parent);
    }

    private class MyTrackItemViewHolder extends BaseViewHolder<MyTrack>
    {

        private TextView tv_title;
        private RecyclerView rv;

        MyTrackItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.adapter_mytack_list);
            tv_title = $(R.id.tv_title);
            rv = $(R.id.rv);
        }


        @Override
        public void setData(MyTrack data) {
            tv_title.setText(data.getAddtimest());
            // A new layout manager and adapter on each bind means a recycled row never shows the
            // previous group's items.
            GridLayoutManager manager = new GridLayoutManager(context, 3);
            MyTrackListRvAdapter adapter = new MyTrackListRvAdapter(context, isSelect);
            adapter.clear();
            if (isSelect){
                adapter.addAll(trackItems);
            } else {
                adapter.addAll(data.getList());
            }
            // Nested scrolling is turned off so the inner grid does not take scroll gestures from
            // the outer list.
            rv.setNestedScrollingEnabled(false);
            rv.setLayoutManager(manager);
            rv.setAdapter(adapter);
        }
    }

}
