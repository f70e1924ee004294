/*
 * Binds DrawSimilar items into a plain card with no palette coloring or image resizing:
 * OnCreateViewHolder inflates rvitem_draw_similar, and setData loads the thumbnail and avatar
 * through ImageLoadUtil and fills in the title and nickname. Tapping the user row opens
 * UserDetailActivity and tapping the card opens DrawDetailActivity, each with the matching id
 * under the "id" extra.
 */
package com.vallenia.project.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.DrawSimilar;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
import com.makeramen.roundedimageview.RoundedImageView;

public class DrawSimilarListAdapter extends RecyclerArrayAdapter<DrawSimilar> {

    public DrawSimilarListAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder<DrawSimilar> OnCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType is ignored, so every row uses this holder.
        return new DrawItemViewHolder(parent);
    }

    /**
     * Starts activities through the holder's getContext(), so the adapter keeps no Context field
     * of its own.
     */
    private class DrawItemViewHolder extends BaseViewHolder<DrawSimilar> {
        //控件
        private CardView cv_content;
        private ImageView iv;
        private TextView tv_title;
        private LinearLayout ll_user;
        private RoundedImageView iv_userhead;
        private TextView tv_nickname;

        DrawItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.rvitem_draw_similar);
            cv_content = $(R.id.cv_content);
            iv = $(R.id.iv);
            tv_title = $(R.id.tv_title);
            ll_user = $(R.id.ll_user);
            iv_userhead = $(R.id.iv_userhead);
            tv_nickname = $(R.id.tv_nickname);
        }

        @Override
        public void setData(final DrawSimilar draw) {
            // The thumbnail loads without a completion callback, so the image view keeps whatever
            // size the layout gives it.
            ImageLoadUtil.setImageWithWhiteBg(draw.getThumb(), iv);
            tv_title.setText(draw.getTitle());
            ImageLoadUtil.setUserHead(draw.getPortrait(), iv_userhead);
            tv_nickname.setText(draw.getNickname());
            // Both listeners are replaced on every bind, so each click uses the DrawSimilar from
            // this holder's latest setData call.
            ll_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), UserDetailActivity.class);
                    intent.putExtra("id", draw.getUserid());
                    getContext().startActivity(intent);
                }
            });
            cv_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), DrawDetailActivity.class);
                    intent.putExtra("id", draw.getId());
                    getContext().startActivity(intent);
                }
            });
        }
    }
}
