/*
 * Binds HighLight items to rows showing a cover thumbnail, a name and a count followed by a fixed
 * suffix, and opens HighLightDrawListActivity when the cover is tapped. The tap passes the item's
 * id, name and thumbnail under the extras "id", "name" and "thumb".
 */
package com.vallenia.project.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.HighLight;
import com.vallenia.project.ui.highlight.HighLightDrawListActivity;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;

/*
    专题列表项适配器
*/
public class HighLightListAdapter extends RecyclerArrayAdapter<HighLight> {

    private Context context;

    public HighLightListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new HighLightItemViewHolder(parent);
    }


    /**
     * In this holder only the cover image iv gets a click listener; the title and count views have
     * none set here.
     */
    private class HighLightItemViewHolder extends BaseViewHolder<HighLight> {

        private ImageView iv;
        private TextView tv_title, tv_num;

        HighLightItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.rvitem_highlight_list);

            iv = $(R.id.iv);
            tv_title = $(R.id.tv_title);
            tv_num = $(R.id.tv_num);
        }

        /**
         * The count is the item's number with the suffix appended, so number "12" shows 12
         * followed by that suffix. Each bind installs a fresh listener that captures hl, so a
         * holder bound again navigates for its current item.
         */
        @Override
        public void setData(final HighLight hl) {
            // 设置封面图
            ImageLoadUtil.setImageWithWhiteBg(hl.getThumb(), iv);
            // 设置专题名字
            tv_title.setText(hl.getKeyname());
            // 设置画谱数量
            tv_num.setText(TextUtils.concat(hl.getNumber(), "篇画谱"));
            // 列表项点击事件
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到列表页
                    Intent intent = new Intent(context, HighLightDrawListActivity.class);
                    intent.putExtra("id", hl.getId());
                    intent.putExtra("name", hl.getKeyname());
                    intent.putExtra("thumb", hl.getThumb());
                    context.startActivity(intent);
                }
            });

        }

    }

}
