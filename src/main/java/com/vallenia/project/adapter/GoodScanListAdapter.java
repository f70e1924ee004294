/*
 * Binds each GoodScan item to a list row showing its photo, name and price, and opens
 * GoodDetailActivity when the row is tapped. The activity receives a detail-page address, built
 * from the item's goods id, under the extra "url". OnCreateViewHolder creates one holder per row,
 * and setData fills that holder and installs the click handler for the item it is showing.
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
import com.vallenia.project.bean.GoodScan;
import com.vallenia.project.ui.shop.GoodDetailActivity;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;

/*
    商品列表适配器
*/
public class GoodScanListAdapter extends RecyclerArrayAdapter<GoodScan> {

    /**
     * Kept so the row click handler can build and start the Intent; it is the same Context handed
     * to the superclass.
     */
    private Context context;

    public GoodScanListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new GoodScanItemViewHolder(parent);
    }

    private class GoodScanItemViewHolder extends BaseViewHolder<GoodScan> {

        private FrameLayout fl_content;
        private ImageView iv;
        private TextView tv_title;
        private TextView tv_price;

        GoodScanItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.rvitem_good_scan_list);

            fl_content = $(R.id.fl_content);
            iv = $(R.id.iv);
            tv_title = $(R.id.tv_title);
            tv_price = $(R.id.tv_price);
        }

        /**
         * The click listener is set anew on every bind and captures this good, so a tap always
         * uses the item most recently bound to the holder. The price is shown after a fixed
         * character prepended with TextUtils.concat; a price of "12.5" shows that character
         * followed by 12.5.
         */
        @Override
        public void setData(final GoodScan good) {
            // 商品图片
            ImageLoadUtil.setImageWithWhiteBg(good.getPhoto(), iv);
            // 商品标题
            tv_title.setText(good.getName());
            // 商品价格
            tv_price.setText(TextUtils.concat("\uffe5", good.getPrice()));

            fl_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到商品详情页
                    Intent intent = new Intent(context, GoodDetailActivity.class);
                    intent.putExtra("url", "http://test-mall.paintapp.example/mall/detail?id=" + good.getGoodsId());
                    context.startActivity(intent);
                }
            });

        }

    }

}
