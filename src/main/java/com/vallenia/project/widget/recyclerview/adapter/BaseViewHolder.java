package com.vallenia.project.widget.recyclerview.adapter;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A row of a {@link RecyclerArrayAdapter}: it inflates its layout into the list and is handed the
 * row's item through {@link #setData}.
 */
public class BaseViewHolder<M> extends RecyclerView.ViewHolder {

    public BaseViewHolder(ViewGroup parent, @LayoutRes int res) {
        super(LayoutInflater.from(parent.getContext()).inflate(res, parent, false));
    }

    /**
     * For the adapter's own header, footer and load-more rows, whose view already exists.
     */
    BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Binds the item shown in this row. A row whose layout shows nothing of its item (and the
     * adapter's header, footer and load-more rows) keeps this one, which binds nothing.
     */
    public void setData(M data) {
    }

    /**
     * Finds a view of the row by id, cast to the type the caller assigns it to.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T $(@IdRes int id) {
        return (T) itemView.findViewById(id);
    }

    public Context getContext() {
        return itemView.getContext();
    }
}
