/*
 * Binds matched drawing items to rows with a cover, title, category name, step count, time and
 * difficulty rating. Tapping the row opens DrawDetailActivity with the item's id. Cover URLs get a
 * size suffix that each holder builds once from an 80dp square, the same lazy pattern the
 * collection adapter uses.
 */
package com.vallenia.project.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.IntelligentListItem;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;

/*
    智能匹配画谱列表适配器
*/
public class IntelligentItemListAdapter extends RecyclerArrayAdapter<IntelligentListItem> {

    private Context context;

    public IntelligentItemListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new IntelligentItemViewHolder(parent);
    }

    private class IntelligentItemViewHolder extends BaseViewHolder<IntelligentListItem> {

        private FrameLayout fl_content;
        private ImageView iv;
        private TextView tv_title, tv_category, tv_step, tv_time;
        private RatingBar rb;

        /**
         * 0 means not yet computed; getImageSize fills it on first use.
         */
        private int imageSize; // 封面图尺寸
        private String image_url_suffix; // 图片url后缀

        IntelligentItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.rvitem_intelligent_list_item);

            fl_content = $(R.id.fl_content);
            iv = $(R.id.iv);
            tv_title = $(R.id.tv_title);
            tv_category = $(R.id.tv_category);
            tv_step = $(R.id.tv_step);
            tv_time = $(R.id.tv_time);
            rb = $(R.id.rb);
        }

        // 获取图片尺寸
        private int getImageSize() {
            // Caches the pixel size of 80dp; only a conversion result of 0 would make it recompute
            // on later calls.
            if (imageSize == 0) imageSize = DensityUtil.dp2px(context, 80);
            return imageSize;
        }

        private String getImageSuffix() {
            if (TextUtils.isEmpty(image_url_suffix))
                image_url_suffix = TextUtils.concat("@1e_1c_0o_0l_", String.valueOf(getImageSize()),
                        "h_", String.valueOf(getImageSize()), "w.png").toString();
            return image_url_suffix;
        }

        /**
         * Texts are built by appending units: stepnum "5" shows 5 followed by the step unit, and
         * consume "2" shows 2 followed by the hour unit. Difficulty goes through Float.parseFloat,
         * so "3.5" gives a rating of 3.5. A null value throws NullPointerException and non-numeric
         * text throws NumberFormatException, which ends this bind.
         */
        @Override
        public void setData(final IntelligentListItem item) {
            // 封面图
            ImageLoadUtil.setImageWithWhiteBg(TextUtils
                    .concat(item.getThumb(), getImageSuffix()).toString(), iv);
            // 标题
            tv_title.setText(item.getTitle());
            // 类型
            tv_category.setText(item.getFicationname());
            // 大致步骤
            tv_step.setText(TextUtils.concat(item.getStepnum(), "步"));
            // 耗时
            tv_time.setText(TextUtils.concat(item.getConsume(), "小时"));
            // 难度
            rb.setRating(Float.parseFloat(item.getDifficulty()));

            // 列表项
            fl_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到画谱详情页
                    Intent intent = new Intent(context, DrawDetailActivity.class);
                    // Only the id is passed; the detail screen gets nothing else from this item.
                    intent.putExtra("id", item.getId());
                    context.startActivity(intent);
                }
            });

        }

    }

}
