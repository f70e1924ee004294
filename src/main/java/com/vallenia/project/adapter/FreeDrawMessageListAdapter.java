/*
 * Lists free-draw comment messages: each row shows the commenter's avatar and name, a title made
 * of a fixed prefix joined with getFromName, and the comment text. Tapping a row opens
 * FreeDrawDetailActivity with a "url" extra built from a fixed page address and the message's
 * getObjectId.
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
import com.vallenia.project.bean.FreeDrawMessage;
import com.vallenia.project.ui.custom.FreeDrawDetailActivity;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;

public class FreeDrawMessageListAdapter extends RecyclerArrayAdapter<FreeDrawMessage> {
    /**
     * Kept so the holder can start the detail activity from its click listener.
     */
    private Context context;

    public FreeDrawMessageListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder<FreeDrawMessage> OnCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType is ignored, so every row uses this holder.
        return new FreeDrawMessageItemViewHolder(parent);
    }

    private class FreeDrawMessageItemViewHolder extends BaseViewHolder<FreeDrawMessage> {
        private FrameLayout fl_content;
        private ImageView iv_userhead;
        private TextView tv_name;
        private TextView tv_title;
        private TextView tv_content;

        FreeDrawMessageItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.rvitem_free_draw_message);
            fl_content = $(R.id.fl_content);
            iv_userhead = $(R.id.iv_userhead);
            tv_name = $(R.id.tv_name);
            tv_title = $(R.id.tv_title);
            tv_content = $(R.id.tv_content);
        }

        @Override
        public void setData(final FreeDrawMessage data) {
            ImageLoadUtil.setUserHead(data.getPhoto(), iv_userhead);
            tv_name.setText(data.getName());
            // The fixed prefix is joined with getFromName, not getName, into one CharSequence for
            // the title.
            tv_title.setText(TextUtils.concat("评论了：", data.getFromName()));
            tv_content.setText(data.getContent());
            // The listener is installed anew on every bind, so a recycled row opens the page for
            // its current message.
            fl_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, FreeDrawDetailActivity.class);
                    // The object id is appended to the query string as-is, without URL encoding.
                    intent.putExtra("url", "http://test-mall.example/customize/freeinfo?id=" + data.getObjectId());
                    context.startActivity(intent);
                }
            });
        }
    }
}
