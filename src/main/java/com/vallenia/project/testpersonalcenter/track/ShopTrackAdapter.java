/*
 * Adapter for the shop trail list. Each ShopTrackBean row reuses the artwork grid cell layout to
 * show the product photo and name. ShopTrackItemViewHolder finds its views once, and setData
 * rebinds them on each bind, passing the photo URL to ImageLoadUtil as given.
 */
package com.vallenia.project.testpersonalcenter.track;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.ShopTrackBean;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;

public class ShopTrackAdapter extends RecyclerArrayAdapter<ShopTrackBean> {
    private Context context;
    private int imageSize;
    private String image_url_suffix;
    public ShopTrackAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShopTrackItemViewHolder(parent);
    }

    /**
     * Uses the same cell layout as MyTrackListRvAdapter but sets no layout params, so cells keep
     * the layout's own size.
     */
    private class ShopTrackItemViewHolder extends BaseViewHolder<ShopTrackBean> {
        private ImageView iv;
        private TextView tv_title;
        public ShopTrackItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.adapter_mytrack_list_rv_item);
            iv = $(R.id.iv);
            tv_title = $(R.id.tv_title);
        }

        @Override
        public void setData(ShopTrackBean data) {
            ImageLoadUtil.setImageWithWhiteBg(data.getPhoto(), iv);
            tv_title.setText(data.getName());
        }
    }

    /**
     * Works out 95dp in pixels on first use; 0 marks it as not computed yet.
     */
    private int getImageSize(){
        if (imageSize == 0){
            imageSize = DensityUtil.dp2px(context, 95);
        }
        return imageSize;
    }

    /**
     * Builds the size suffix once and caches it while non-empty, with the same pixel count for
     * height and width.
     */
    private String getImageSuffix(){
        if (TextUtils.isEmpty(image_url_suffix)){
            image_url_suffix = TextUtils.concat("@1e_1c_0o_0l_", String.valueOf(getImageSize()), "h_", String.valueOf(getImageSize()),"w.png").toString();
        }
        return image_url_suffix;
    }
}
