/*
 * Binds HighLight collections into adapter_highlights rows showing a thumbnail, the collection
 * name and an item count, and opens HighLightDrawListActivity for the tapped collection.
 * OnCreateViewHolder builds a HighLightItemViewHolder for each row, and its setData fills the
 * views and attaches the click handler.
 */
package com.vallenia.project.test;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.HighLight;
import com.vallenia.project.ui.highlight.HighLightDrawListActivity;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
import com.makeramen.roundedimageview.RoundedImageView;

public class HighlightsAdapter extends RecyclerArrayAdapter<HighLight> {
    /**
     * Kept to start the list activity from row clicks.
     */
    private Context context;

    public HighlightsAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new HighLightItemViewHolder(parent);
    }

    private class HighLightItemViewHolder extends BaseViewHolder<HighLight> {
        private RoundedImageView iv;
        private TextView tv_title, tv_num;
        private LinearLayout ll_content;

        HighLightItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.adapter_highlights);
            iv = $(R.id.iv);
            tv_title = $(R.id.tv_title);
            tv_num = $(R.id.tv_num);
            ll_content = $(R.id.ll_content);
        }

        @Override
        public void setData(final HighLight hl) {
            ImageLoadUtil.setImageWithWhiteBg(hl.getThumb(), iv);
            tv_title.setText(hl.getKeyname());
            // TextUtils.concat joins the three pieces into one CharSequence, so a number of 12
            // appears between the fixed prefix and suffix.
            tv_num.setText(TextUtils.concat("共有", hl.getNumber(), "篇画谱"));
            // Attached again on every bind so the closure captures the item the recycled row
            // currently shows.
            ll_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The target activity receives the collection's id, name and thumbnail under
                    // the keys id, name and thumb; a key renamed here must also be renamed where
                    // the activity reads it.
                    Intent intent = new Intent(context, HighLightDrawListActivity.class);
                    intent.putExtra("id", hl.getId());
                    intent.putExtra("name", hl.getKeyname());
                    intent.putExtra("thumb", hl.getThumb());
                    context.startActivity(intent);
                }
            });
        }
    }
}
