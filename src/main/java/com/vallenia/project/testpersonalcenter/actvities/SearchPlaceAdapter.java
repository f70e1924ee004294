/*
 * Binds SearchPlaceBean rows to adapter_search_place: the title, the address joined from its
 * parts, and a mark shown on the row the user taps. The tap is passed to an optional listener
 * together with the tapped row's mark view. Marks are reset each time a row is bound.
 */
package com.vallenia.project.testpersonalcenter.actvities;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;

/**
 * Places found near the user. Each row shows the place's name and its address (province, city,
 * district, street); tapping a row marks it and hands its name to the listener.
 */
public class SearchPlaceAdapter extends RecyclerArrayAdapter<SearchPlaceBean> {

    /**
     * May stay null; a tap then only shows the mark.
     */
    private OnContentClickListener listener;

    public SearchPlaceAdapter(Context context) {
        super(context);
    }

    public void setOnContentClickListener(OnContentClickListener listener) {
        this.listener = listener;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same holder; viewType is not used.
        return new PlaceViewHolder(parent);
    }

    public interface OnContentClickListener {
        /**
         * @param iv      the tapped row's mark
         * @param content the name of the chosen place
         */
        void data(ImageView iv, String content);
    }

    private class PlaceViewHolder extends BaseViewHolder<SearchPlaceBean> {
        private LinearLayout ll_content;
        private TextView tv_title;
        private TextView tv_content;
        private ImageView iv_select;

        PlaceViewHolder(ViewGroup parent) {
            super(parent, R.layout.adapter_search_place);
            ll_content = $(R.id.ll_content);
            tv_title = $(R.id.tv_title);
            tv_content = $(R.id.tv_content);
            iv_select = $(R.id.iv_select);
        }

        @Override
        public void setData(final SearchPlaceBean place) {
            tv_title.setText(place.getTitle());
            StringBuilder address = new StringBuilder();
            // Parts are joined with no separator and empty ones skipped, so "A", "B", null, "D"
            // gives "ABD".
            for (String part : new String[]{place.getProvinceName(), place.getCityName(), place.getAdName(), place.getText()}) {
                if (!TextUtils.isEmpty(part)) {
                    address.append(part);
                }
            }
            // The "不显示" row has no address.
            if (address.length() == 0) {
                tv_content.setVisibility(View.GONE);
            } else {
                tv_content.setVisibility(View.VISIBLE);
                tv_content.setText(address);
            }
            // Holders are reused while scrolling, so each bind hides the mark; otherwise a
            // recycled row would show another place's mark.
            iv_select.setVisibility(View.GONE);
            ll_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Earlier tapped rows keep their marks here; the listener gets this row's mark
                    // view so the caller can track and hide it.
                    iv_select.setVisibility(View.VISIBLE);
                    if (listener != null) {
                        listener.data(iv_select, place.getTitle());
                    }
                }
            });
        }
    }
}
