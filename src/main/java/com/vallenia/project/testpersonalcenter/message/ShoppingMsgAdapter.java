/*
 * Binds shop message items into the rows of a recycler list. The holder inflates
 * adapter_shopping_msg, and setData fills in the creation date from the item, then the name,
 * content, order number and photo from its nested body.
 */
package com.vallenia.project.testpersonalcenter.message;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;

public class ShoppingMsgAdapter extends RecyclerArrayAdapter<ShoppingMsgBean> {

    private Context context;

    ShoppingMsgAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemShoppingViewHolder(parent);
    }

    private class ItemShoppingViewHolder extends BaseViewHolder<ShoppingMsgBean> {
        private TextView tv_createDate;
        private TextView tv_name;
        private TextView tv_content;
        private TextView tv_orderno;
        private ImageView iv_photo;

        ItemShoppingViewHolder(ViewGroup parent) {
            super(parent, R.layout.adapter_shopping_msg);

            tv_createDate = $(R.id.tv_createDate);
            tv_name = $(R.id.tv_name);
            tv_content = $(R.id.tv_content);
            tv_orderno = $(R.id.tv_orderno);
            iv_photo = $(R.id.iv_photo);
        }

        @Override
        public void setData(ShoppingMsgBean data) {
            tv_createDate.setText(data.getCreateDate());

            ShoppingMsgBean.BodyBean body = data.getBody();

            tv_name.setText(body.getName());
            tv_content.setText(body.getContent());
            // The order number row is hidden when the number is null or empty. Otherwise it shows
            // after a fixed label, so order number 123 shows as "订单编号：123".
            if (TextUtils.isEmpty(body.getOrderNo())) {
                tv_orderno.setVisibility(View.GONE);
            } else {
                tv_orderno.setVisibility(View.VISIBLE);
                tv_orderno.setText("订单编号：" + body.getOrderNo());
            }
            // The photo loads through ImageLoadUtil with a white background, as NoticeAdapter also
            // does for its thumbnails.
            ImageLoadUtil.setImageWithWhiteBg(body.getPhoto(), iv_photo);
        }
    }
}
