/*
 * Renders draw items as fixed-size cells with a thumbnail and title, and opens the draw detail
 * screen with the item's id on tap. Each cell is half the screen width less 24dp, at a 16:9 ratio.
 * The thumbnail URL gets a suffix carrying the same height and width. Width, height, layout params
 * and suffix are computed lazily on first use and cached in the holder's fields, so every later
 * rebind reuses them.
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
import com.vallenia.project.bean.Draw;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;

public class MaterialDrawListAdapter extends RecyclerArrayAdapter<Draw> {
    private Context context;

    public MaterialDrawListAdapter(Context context) {
        super(context);

        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {

        return new MaterialDrawItemViewHolder(parent);
    }

    private class MaterialDrawItemViewHolder extends BaseViewHolder<Draw> {
        private FrameLayout fl_content;
        private ImageView iv;
        private TextView tv;

        /**
         * Cache fields: null, empty or zero mean "not computed yet"; once set they stay fixed for
         * the holder's lifetime.
         */
        private FrameLayout.LayoutParams lp = null;
        private String image_url_suffix;
        private int imageWidth;
        private int imageHeight;

        MaterialDrawItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.rvitem_material_draw_or_opus);

            fl_content = $(R.id.fl_content);
            iv = $(R.id.iv);
            tv = $(R.id.tv);
        }

        @Override
        public void setData(final Draw item) {
            // 设置宽高
            fl_content.setLayoutParams(generateLayoutParams());

            // The image URL is the item's thumb followed by the cached size suffix, so the
            // requested image matches the cell size.
            ImageLoadUtil.setImageWithWhiteBg(TextUtils.concat(item.getThumb(),
                    getImageSuffix()).toString(), iv);
            tv.setText(item.getTitle());

            //跳转到详情页
            fl_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen receives only the id, under the key "id".
                    Intent intent = new Intent(context, DrawDetailActivity.class);
                    intent.putExtra("id", item.getId());
                    context.startActivity(intent);
                }
            });
        }

        /**
         * Returns one shared LayoutParams instance per holder; this works because every cell has
         * the same size.
         */
        private FrameLayout.LayoutParams generateLayoutParams() {
            if (lp != null) {
                return lp;
            }

            lp = new FrameLayout.LayoutParams(getImageWidth(), getImageHeight());
            return lp;
        }

        /**
         * Built once: fixed prefix, height, "h_", width, "w.png". With width 504 and height 283 it
         * ends in "283h_504w.png".
         */
        private String getImageSuffix() {
            if (TextUtils.isEmpty(image_url_suffix)) {
                image_url_suffix = TextUtils.concat("@1e_1c_0o_0l_",
                        String.valueOf(getImageHeight()),
                        "h_",
                        String.valueOf(getImageWidth()),
                        "w.png").toString();
            }

            return image_url_suffix;
        }

        private int getImageWidth() {
            if (imageWidth == 0) {
                // Example: screen width 1080 and dp2px returning 72 for 24dp gives (1080 - 72) / 2
                // = 504.
                imageWidth = (GlobalInfoManager.getScreenWidth(context) - DensityUtil.dp2px(context, 24)) / 2;
            }

            return imageWidth;
        }

        private int getImageHeight() {
            if (imageHeight == 0) {
                // A 16:9 ratio with integer division, so 504 * 9 = 4536 and 4536 / 16 = 283, with
                // the fraction dropped.
                imageHeight = getImageWidth() * 9 / 16;
            }

            return imageHeight;
        }
    }
}
