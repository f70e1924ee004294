/*
 * Shows draw search results as rows with a thumbnail, a title and an introduction, and opens
 * DrawDetailActivity with the draw's id when a row is tapped. OnCreateViewHolder gives each row a
 * SearchDrawItemViewHolder. Its setData requests the thumbnail by adding a size suffix to the
 * thumb URL; the suffix is built the first time it is needed and reused by that holder after that.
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
import com.vallenia.project.bean.SearchResultDraw;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;

public class SearchDrawListAdapter extends RecyclerArrayAdapter<SearchResultDraw> {

    private Context context;

    public SearchDrawListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {

        return new SearchDrawItemViewHolder(parent);
    }

    private class SearchDrawItemViewHolder extends BaseViewHolder<SearchResultDraw> {

        private FrameLayout fl = (FrameLayout) $(R.id.fl);
        private ImageView iv = (ImageView) $(R.id.iv);
        private TextView tv_title = (TextView) $(R.id.tv_title);
        private TextView tv_intro = (TextView) $(R.id.tv_intro);

        SearchDrawItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.rvitem_search_result_draw);
        }

        @Override
        public void setData(final SearchResultDraw draw) {
            // The image URL is the thumb URL with the cached suffix added, so each row asks for an
            // image fitted to the 48dp slot.
            ImageLoadUtil.setImageWithWhiteBg(TextUtils.concat(draw.getThumb(), getImageSuffix()).toString(), iv);
            tv_title.setText(draw.getTitle());
            tv_intro.setText(draw.getIntroduce());

            fl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(context, DrawDetailActivity.class);
                    i.putExtra("id", draw.getId());
                    context.startActivity(i);
                }
            });
        }

        /**
         * A value of 0 means the size has not been computed yet. After the first call, the holder
         * keeps the 48dp size converted to pixels.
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
                image_url_suffix = TextUtils.concat("@1e_1c_0o_0l_", String.valueOf(getImageSize()), "h_", String.valueOf(getImageSize()), "w.png").toString();
            }
            return image_url_suffix;
        }
    }
}
