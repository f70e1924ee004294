/*
 * Binds Draw items into adapter_highlight_drawlist rows showing a thumbnail, a cleaned title and
 * the author's nickname. OnCreateViewHolder creates a DrawItemViewHolder for each row, and its
 * setData fills the views and attaches click handling. Tapping the nickname opens the author's
 * user page with the user id. Tapping the row goes to the optional DrawItemClickListener or, when
 * none is set, opens the drawing's detail page with the draw id.
 */
package com.vallenia.project.test;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.Draw;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
import com.makeramen.roundedimageview.RoundedImageView;

public class HighLightDrawListAdapter extends RecyclerArrayAdapter<Draw> {
    private DrawItemClickListener itemClickListener;
    /**
     * Kept to start activities from the row click handlers.
     */
    private Context context;

    public HighLightDrawListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new DrawItemViewHolder(parent);
    }

    private class DrawItemViewHolder extends BaseViewHolder<Draw> {
        private RoundedImageView iv;
        private TextView tv_title, tv_nickname;
        private LinearLayout ll_content;

        DrawItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.adapter_highlight_drawlist);
            iv = $(R.id.iv);
            tv_title = $(R.id.tv_title);
            tv_nickname = $(R.id.tv_nickname);
            ll_content = $(R.id.ll_content);
        }

        @Override
        public void setData(final Draw draw) {
            ImageLoadUtil.setImageWithWhiteBg(draw.getThumb(), iv);
            tv_title.setText(formatStr(draw.getTitle()));
            tv_nickname.setText(draw.getNickname());
            // Listeners are attached again on every bind because holders are recycled; each
            // closure captures the draw being bound, so a click acts on the item the row currently
            // shows.
            tv_nickname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserDetailActivity.class);
                    intent.putExtra("id", draw.getUserid());
                    context.startActivity(intent);
                }
            });
            ll_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A registered listener fully replaces the default navigation; only when none
                    // is set does the detail page open with the draw's id.
                    if (itemClickListener != null) {
                        itemClickListener.itemClick(draw);
                    } else {
                        Intent intent = new Intent(context, DrawDetailActivity.class);
                        intent.putExtra("id", draw.getId());
                        context.startActivity(intent);
                    }
                }
            });
        }

        private String formatStr(String str) {
            // Spaces are removed first, so "a <br /> b" becomes "a<br/>b" and then "ab" once
            // "<br/>" is stripped; newlines and "<br>" are removed as well.
            return str.replace(" ", "").replace("\n", "").replace("<br>", "").replace("<br/>", "");
        }
    }

    /**
     * Rows read the field when clicked, not when bound, so setting or clearing it also affects
     * rows already on screen.
     */
    public void setDrawItemClickListener(DrawItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface DrawItemClickListener {
        public void itemClick(Draw draw);
    }
}
