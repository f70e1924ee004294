/*
 * Adapter for the folder selection list, where every row shows a thumbnail, a work count, the
 * owner's nickname and the folder name. Thumbnail URLs get a size suffix that is computed once and
 * then shared by all rows. The pixel sizes it needs are also computed lazily and cached on first
 * use. Tapping a thumbnail opens the detail screen for that row's item.
 */
package com.vallenia.project.test;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.Huaga;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;

/**
 * 画夹选择页适配器
 */

public class SelectHuagaAdapter extends RecyclerArrayAdapter<Huaga> {
    /**
     * Cached pixel sizes; 0 means not yet computed.
     */
    private int imageWidth, imageHeight;
    private Context context;
    /** 图片后缀 */
    private String image_url_suffix;

    public SelectHuagaAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same row holder.
        return new HuagaItemHolder(parent);
    }

    /** 获取图片后缀 */
    private String getImageSuffix() {
        if (TextUtils.isEmpty(image_url_suffix)) {
            // Built on first use and reused afterwards; height goes in before width, so 360px by
            // 420px ends in "_360h_420w.png".
            image_url_suffix = TextUtils.concat("@", "1", "e", "_", "1", "c", "_",
                            "0", "o", "_", "0", "l", "_", String.valueOf(getImageHeight()),
                            "h", "_", String.valueOf(getImageWidth()), "w.png").toString();

        }
        return image_url_suffix;
    }

    private int getImageHeight() {
        if (imageHeight == 0) {
            // 120dp, for example 360px at density 3.
            imageHeight = DensityUtil.dp2px(context, 120);
        }
        return imageHeight;
    }

    private int getImageWidth() {
        if (imageWidth == 0) {
            // Half of the screen width after 80dp of margins; on a 1080px screen at density 3 that
            // is (1080 - 240) / 2 = 420px.
            imageWidth = (GlobalInfoManager.getScreenWidth(getContext()) - DensityUtil.dp2px(getContext(), 80)) / 2;
        }
        return imageWidth;
    }

    private class HuagaItemHolder extends BaseViewHolder<Huaga> {
        private ImageView iv;
        private TextView title, tv_draw_num, tv_nickname;
        private LinearLayout ll_user;

        /**
         * Inflates the row layout and looks up its views once per holder.
         */
        HuagaItemHolder(ViewGroup view) {
            super(view, R.layout.rvitem_huaga);
            iv = $(R.id.iv);
            title = $(R.id.tv_title);
            tv_draw_num = $(R.id.tv_draw_num);
            tv_nickname = $(R.id.tv_nickname);
            ll_user = $(R.id.ll_user);
        }

        @Override
        public void setData(final Huaga hg) {
            // Suffix appended to each thumbnail URL so the image is requested at the cached size.
            ImageLoadUtil.setImageWithWhiteBg(TextUtils.concat(hg.getThumb(), getImageSuffix()).toString(), iv);
            tv_draw_num.setText("共" + hg.getNumber() + "篇画夹");
            tv_nickname.setText("来自：" + hg.getNickname());
            title.setText(hg.getName());

            // A new listener is set on each bind, so a recycled holder opens the item it was bound
            // to last.
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent detailIntent = new Intent(context, HuagaDetailActivity2.class);
                    // The item is passed whole as an intent extra.
                    detailIntent.putExtra("hg", hg);
                    context.startActivity(detailIntent);
                }
            });
        }
    }
}
