/*
 * A plain RecyclerView.Adapter over a list of MaterialGood supplied by the caller, with one row
 * type. The item count is read from that list each time, so after changing the list the caller
 * must call a notify method. GoodHolder looks up the checkbox, image, name, size-and-color,
 * original and current price views and the AddSubView. Binding fetches the good at the position.
 */
package com.vallenia.project.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.MaterialGood;
import com.vallenia.project.widget.AddSubView;

import java.util.List;

public class OneKeyBuyListAdapter extends RecyclerView.Adapter<OneKeyBuyListAdapter.GoodHolder> {

    private Context context;
    /**
     * The caller's list is kept as a reference; a null list makes getItemCount throw.
     */
    private List<MaterialGood> list;

    public OneKeyBuyListAdapter(Context context, List<MaterialGood> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public GoodHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the XML root's layout params are dropped; GoodHolder sets
        // its own.
        return new GoodHolder(LayoutInflater.from(context).inflate(R.layout.rvitem_one_key_buy, null));
    }

    @Override
    public void onBindViewHolder(GoodHolder holder, int position) {
        MaterialGood good = list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class GoodHolder extends RecyclerView.ViewHolder{

        private LinearLayout ll_content;
        private CheckBox cb;
        private ImageView iv;
        private TextView tv_name;
        private TextView tv_size_and_color;
        private TextView tv_original_price;
        private TextView tv_price;
        private AddSubView asv;

        public GoodHolder(View view) {
            super(view);
            ll_content = (LinearLayout) view.findViewById(R.id.ll_content);
            cb = (CheckBox) view.findViewById(R.id.cb);
            iv = (ImageView) view.findViewById(R.id.iv);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_size_and_color = (TextView) view.findViewById(R.id.tv_size_and_color);
            tv_original_price = (TextView) view.findViewById(R.id.tv_original_price);
            tv_price = (TextView) view.findViewById(R.id.tv_price);
            asv = (AddSubView) view.findViewById(R.id.asv);

            // Replaces the dropped params so each row spans the full list width and wraps its
            // content height.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

}
