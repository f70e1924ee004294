/*
 * Shows the works found by a search in a RecyclerArrayAdapter list. OnCreateViewHolder makes a
 * single holder type, and each holder's setData loads the thumbnail with a size suffix appended to
 * its URL, sets the title and opens OpusDetailActivity2 with the work's id when the frame is
 * tapped. The suffix and its pixel size are computed once per holder and then reused.
 */
package com.vallenia.project.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.SearchResultOpus;
import com.vallenia.project.testbookdetails.OpusDetailActivity2;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;

/**
 * Search results for works, as SearchDrawListAdapter lists drawings: a thumbnail with a size
 * suffix and the title; a tap opens the work's detail (as the search screen's work results do).
 */
public class SearchOpusListAdapter extends RecyclerArrayAdapter<SearchResultOpus> {

    /**
     * Kept so the click handlers can build and start the detail Intent.
     */
    private Context context;

    public SearchOpusListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new SearchOpusItemViewHolder(parent);
    }

    private class SearchOpusItemViewHolder extends BaseViewHolder<SearchResultOpus> {

        private FrameLayout fl;
        private ImageView iv;
        private TextView tv_title;

        SearchOpusItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.rvitem_search_result_opus);
            fl = $(R.id.fl);
            iv = $(R.id.iv);
            tv_title = $(R.id.tv_title);
        }

        @Override
        public void setData(final SearchResultOpus opus) {
            ImageLoadUtil.setImageWithWhiteBg(TextUtils.concat(opus.getThumb(), getImageSuffix()).toString(), iv);
            tv_title.setText(opus.getTitle());

            // The listener is replaced on each bind and captures this opus, so a recycled holder
            // opens the work it currently shows.
            fl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(context, OpusDetailActivity2.class);
                    i.putExtra("id", opus.getId());
                    context.startActivity(i);
                }
            });
        }

        /**
         * Zero means not yet computed; it is filled from DensityUtil.dp2px for 48 on first use.
         */
        private int imageSize;

        private int getImageSize() {
            if (imageSize == 0) {
                imageSize = DensityUtil.dp2px(getContext(), 48.0F);
            }
            return imageSize;
        }

        private String image_url_suffix;

        private String getImageSuffix() {
            if (TextUtils.isEmpty(image_url_suffix)) {
                // Built once per holder from the cached size; with a size of 144 it reads
                // "@1e_1c_0o_0l_144h_144w.png".
                image_url_suffix = TextUtils.concat("@1e_1c_0o_0l_", String.valueOf(getImageSize()), "h_", String.valueOf(getImageSize()), "w.png").toString();
            }
            return image_url_suffix;
        }
    }
}
