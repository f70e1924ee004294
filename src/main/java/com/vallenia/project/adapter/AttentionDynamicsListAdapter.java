/*
 * Binds a list of AttentionDynamics entries into feed rows, each showing a user's avatar, name,
 * badge and time, plus either a published painting or a copy of one. OnCreateViewHolder always
 * builds a DrawItemViewHolder, whose setData override fills the row from one item. setData chooses
 * views and click targets by data.ispainting(), gathers the nonzero counts into one
 * slash-separated line, and loads a thumbnail whose URL gets a size suffix built once per holder.
 * Taps start UserDetailActivity, DrawDetailActivity or OpusDetailActivity2 through the adapter's
 * context, each with an "id" extra.
 */
package com.vallenia.project.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.AttentionDynamics;
import com.vallenia.project.testbookdetails.OpusDetailActivity2;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
import com.makeramen.roundedimageview.RoundedImageView;

public class AttentionDynamicsListAdapter extends RecyclerArrayAdapter<AttentionDynamics> {

    /**
     * Kept for starting detail activities from row clicks and for the dp-to-pixel conversion of
     * the thumbnail size.
     */
    private Context context;

    public AttentionDynamicsListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored: every row uses the same layout and holder class.
        return new DrawItemViewHolder(parent);
    }

    /**
     * Non-static inner class, so its click listeners and size lookup can use the adapter's context
     * field.
     */
    private class DrawItemViewHolder extends BaseViewHolder<AttentionDynamics> {

        private LinearLayout ll_user;
        private RoundedImageView iv_userhead;
        private TextView tv_nickname;
        private ImageView iv_v;
        private TextView tv_time;
        private TextView tv_time_suffix;
        private TextView tv_draw_title;
        private FrameLayout fl_content;
        private ImageView iv;
        private TextView tv_title;
        private TextView tv_intro;
        private TextView tv_num;

        /**
         * Thumbnail edge length in pixels for 72dp; 0 means not yet computed, so getImageSize
         * converts once per holder and returns the cached value afterwards.
         */
        private int imageSize;
        private int getImageSize() {
            if (imageSize == 0) {
                imageSize = DensityUtil.dp2px(context, 72);
            }
            return imageSize;
        }

        private String image_url_suffix;
        private String getImageSuffix() {
            if (TextUtils.isEmpty(image_url_suffix)) {
                image_url_suffix = TextUtils.concat("@1e_1c_0o_0l_",
                        String.valueOf(getImageSize()), "h_",
                        String.valueOf(getImageSize()), "w.png").toString();
            }
            return image_url_suffix;
        }

        DrawItemViewHolder(ViewGroup itemView) {
            super(itemView, R.layout.rvitem_attention_dynamics);
            ll_user = $(R.id.ll_user);
            iv_userhead = $(R.id.iv_userhead);
            tv_nickname = $(R.id.tv_nickname);
            iv_v = $(R.id.iv_v);
            tv_time = $(R.id.tv_time);
            tv_time_suffix = $(R.id.tv_time_suffix);
            tv_draw_title = $(R.id.tv_draw_title);
            fl_content = $(R.id.fl_content);
            iv = $(R.id.iv);
            tv_title = $(R.id.tv_title);
            tv_intro = $(R.id.tv_intro);
            tv_num = $(R.id.tv_num);

        }

        @Override
        public void setData(final AttentionDynamics data) {
            ImageLoadUtil.setUserHead(data.getPortrait(), iv_userhead);
            tv_nickname.setText(data.getNickname());
            // Only iscard values "3" and "4" show a badge, each with its own icon;
            // TextUtils.equals treats null as unequal, so a missing value also hides it.
            if (TextUtils.equals(data.getIscard(), "3")) {
                iv_v.setImageResource(R.mipmap.ic_personal_member);
                iv_v.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(data.getIscard(), "4")) {
                iv_v.setImageResource(R.mipmap.ic_mechanism_member);
                iv_v.setVisibility(View.VISIBLE);
            } else {
                iv_v.setVisibility(View.GONE);
            }
            // The listener captures this bind's data, so a reused row opens the user it now shows.
            ll_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserDetailActivity.class);
                    intent.putExtra("id", data.getUserid());
                    context.startActivity(intent);
                }
            });
            tv_time.setText(data.getAddtime());
            // Collects the count line across both branches: copies and collections are added only
            // for paintings, then likes and views for both kinds.
            StringBuilder builder = new StringBuilder();
            // A painting entry shows its own title and gives the intro two lines; a copy entry
            // hides that title and gives the intro three.
            if (data.ispainting()) {
                tv_time_suffix.setText("发布了画谱");
                tv_draw_title.setVisibility(View.GONE);
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText(data.getTitle());
                tv_intro.setMaxLines(2);
                //次序为 临摹，收藏，赞，浏览
                if (!TextUtils.isEmpty(data.getCopys()) && !TextUtils.equals(data.getCopys(), "0")) {
                    builder.append(data.getCopys());
                    builder.append(" 临摹 / ");
                }
                // Empty or "0" counts are skipped, so they leave neither a segment nor a
                // separator.
                if (!TextUtils.isEmpty(data.getCollection()) && !TextUtils.equals(data.getCollection(), "0")) {
                    builder.append(data.getCollection());
                    builder.append(" 收藏 / ");
                }
                // Published paintings open DrawDetailActivity with the entry id.
                fl_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, DrawDetailActivity.class);
                        intent.putExtra("id", data.getId());
                        context.startActivity(intent);
                    }
                });
            } else {
                tv_time_suffix.setText("临摹了画谱");
                // The copied painting's title is shown, underlined, only when it is present.
                if (TextUtils.isEmpty(data.getPainttitle())) {
                    tv_draw_title.setVisibility(View.GONE);
                } else {
                    tv_draw_title.setVisibility(View.VISIBLE);
                    tv_draw_title.setText(data.getPainttitle());
                    // setPaintFlags replaces all flags, so anti-aliasing is passed along with the
                    // underline.
                    tv_draw_title.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                }
                tv_title.setVisibility(View.GONE);
                tv_intro.setMaxLines(3);

                // Copy entries open OpusDetailActivity2 with the entry id instead.
                fl_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, OpusDetailActivity2.class);
                        intent.putExtra("id", data.getId());
                        context.startActivity(intent);
                    }
                });
            }
            if (!TextUtils.isEmpty(data.getZambia()) && !TextUtils.equals(data.getZambia(), "0")) {
                builder.append(data.getZambia());
                builder.append(" 赞 / ");
            }
            // Views come last and carry no trailing separator, so a line ending in views needs no
            // trimming below.
            if (!TextUtils.isEmpty(data.getExamine()) && !TextUtils.equals(data.getExamine(), "0")) {
                builder.append(data.getExamine());
                builder.append(" 浏览");
            }

            // Length 0 is already covered by the second test; any text of two characters or fewer
            // is cleared rather than shown.
            if (builder.length() == 0 || builder.length() <= 2) {
                tv_num.setText("");
            } else {
                // A trailing space means the last segment ended with " / "; deleting from length-3
                // to length-1 drops " /" and keeps one space. Example: copies "3" and likes "5"
                // with no views give "3 临摹 / 5 赞 / ", shown as "3 临摹 / 5 赞 ".
                if (builder.charAt(builder.length() - 1) == ' ')
                    builder.delete(builder.length() - 3, builder.length() - 1);
                tv_num.setText(builder.toString());
            }

            // The thumbnail URL is the item's thumb with the cached size suffix appended.
            ImageLoadUtil.setImageWithWhiteBg(TextUtils.concat(data.getThumb(), getImageSuffix()).toString(), iv);
            tv_intro.setText(data.getIntroduce());
        }

    }
}
