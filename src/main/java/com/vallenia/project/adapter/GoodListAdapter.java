/*
 * Adapter for Good items whose holder only inflates rvitem_material_good; no setData override
 * appears here, so the holder adds no per-item data to the row.
 */
package com.vallenia.project.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.vallenia.project.R;
import com.vallenia.project.bean.Good;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;

public class GoodListAdapter extends RecyclerArrayAdapter<Good> {
    private Context context;

    public GoodListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder<Good> OnCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType is ignored, so every row uses this holder.
        return new GoodItemViewHolder(parent);
    }

    /**
     * Only passes the layout to BaseViewHolder and looks up no child views.
     */
    private class GoodItemViewHolder extends BaseViewHolder<Good> {
        public GoodItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.rvitem_material_good);
        }
    }
}
