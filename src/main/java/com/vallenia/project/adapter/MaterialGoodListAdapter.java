/*
 * Adapter for good items whose holder inflates rvitem_material_good and overrides no binding, so
 * each row shows whatever that layout and BaseViewHolder supply.
 */
package com.vallenia.project.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.vallenia.project.R;
import com.vallenia.project.bean.MaterialGood;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;

public class MaterialGoodListAdapter extends RecyclerArrayAdapter<MaterialGood> {
    private Context context;

    public MaterialGoodListAdapter(Context context) {
        super(context);

        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {

        return new MaterialGoodItemViewHolder(parent);
    }

    private class MaterialGoodItemViewHolder extends BaseViewHolder<MaterialGood> {

        /**
         * The constructor only inflates the layout; no child views are looked up.
         */
        public MaterialGoodItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.rvitem_material_good);
        }
    }
}
