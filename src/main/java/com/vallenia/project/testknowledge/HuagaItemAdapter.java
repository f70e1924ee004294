/*
 * Binds Draw items to full-width image cards whose height is seven sixteenths of the screen width,
 * and opens a drawing's detail screen when its card is tapped. Each holder works out its width,
 * height, layout params and image-URL suffix once, caches them in its own fields and reuses them
 * for every item it binds. The thumbnail URL is the item's thumb with that suffix appended.
 */
package com.vallenia.project.testknowledge;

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
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;

public class HuagaItemAdapter extends RecyclerArrayAdapter<Draw> {

    /**
     * Kept for launching the detail activity from a click; it is the same context the superclass
     * receives.
     */
    private Context context;

    public HuagaItemAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new HuagaItemViewHolder(parent);
    }

    private class HuagaItemViewHolder extends BaseViewHolder<Draw> {

        private FrameLayout.LayoutParams lp = null;

        private FrameLayout fl_content;
        private ImageView iv;
        private TextView tv;

        HuagaItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.adapter_huaga_item);
            fl_content = $(R.id.fl_content);
            iv = $(R.id.iv);
            tv = $(R.id.tv);
        }

        @Override
        public void setData(final Draw draw) {
            // Sizing runs on every bind, but after the first call generateLayoutParams returns the
            // same cached params object.
            fl_content.setLayoutParams(generateLayoutParams());
            // Example: on a 1080-pixel-wide screen the height is 1080 * 7 / 16 = 472 with integer
            // division, so the URL ends in @1e_1c_0o_0l_472h_1080w.png.
            ImageLoadUtil.setImageWithWhiteBg(TextUtils.concat(draw.getThumb(), getImageSuffix()).toString(), iv);
            fl_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DrawDetailActivity.class);
                    // The detail screen receives the drawing by its id alone, under the "id"
                    // extra.
                    intent.putExtra("id", draw.getId());
                    context.startActivity(intent);
                }
            });
        }

        private FrameLayout.LayoutParams generateLayoutParams() {
            if (null != lp) {
                return lp;
            }
            lp = new FrameLayout.LayoutParams(getImageWidth(), getImageHeight());
            return lp;
        }

        //图片处理后缀
        private String image_url_suffix;

        private String getImageSuffix() {
            // Built lazily, once per holder, from the cached height and width.
            if (TextUtils.isEmpty(image_url_suffix)) {
                image_url_suffix = TextUtils.concat("@1e_1c_0o_0l_",
                        String.valueOf(getImageHeight()), "h_", String.valueOf(getImageWidth()), "w.png").toString();
            }
            return image_url_suffix;
        }

        private int imageWidth;

        //最大预览图的宽
        private int getImageWidth() {
            // Zero means not yet computed, so the screen width is read once per holder.
            if (0 == imageWidth) {
                imageWidth = GlobalInfoManager.getScreenWidth(context);
            }
            return imageWidth;
        }

        private int imageHeight;

        //最大预览图的高
        private int getImageHeight() {
            if (0 == imageHeight) {
                // Multiplying first keeps the integer result close; writing 7 / 16 first would
                // give 0 and make every height zero.
                imageHeight = getImageWidth() * 7 / 16;
            }
            return imageHeight;
        }

    }


}
