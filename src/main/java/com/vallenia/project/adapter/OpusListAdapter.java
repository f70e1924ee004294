/*
 * Shows a feed of opus cards. Each card has a cleaned-up title, an optional link to the draw the
 * opus came from, the author's avatar and member badge, and a combined line of like, comment and
 * view counts. OnCreateViewHolder gives each row an OpusItemViewHolder, and its setData fills the
 * views from an Opus. setData also sets tap handlers that open the draw detail, the user profile
 * or the opus detail screen, each started with the matching id from the bound Opus.
 */
package com.vallenia.project.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.Opus;
import com.vallenia.project.testbookdetails.OpusDetailActivity2;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
import com.makeramen.roundedimageview.RoundedImageView;

public class OpusListAdapter extends RecyclerArrayAdapter<Opus> {

    private Context context;

    public OpusListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {

        return new OpusItemViewHolder(parent);
    }

    /**
     * Binds one rvitem_opus row. The view fields are looked up once, when the holder is built.
     */
    private class OpusItemViewHolder extends BaseViewHolder<Opus> {
        private LinearLayout ll_content = (LinearLayout) $(R.id.ll_content);
        private ImageView iv = (ImageView) $(R.id.iv);
        private TextView tv_title = (TextView) $(R.id.tv_title);
        //from draw
        private LinearLayout ll_draw = (LinearLayout) $(R.id.ll_draw);
        private TextView tv_draw_title = (TextView) $(R.id.tv_draw_title);

        private LinearLayout ll_user = (LinearLayout) $(R.id.ll_user);
        private RoundedImageView iv_userhead = (RoundedImageView) $(R.id.iv_userhead);
        private TextView tv_nickname = (TextView) $(R.id.tv_nickname);
        private ImageView iv_v = (ImageView) $(R.id.iv_v);
        private TextView tv_num = (TextView) $(R.id.tv_num);

        OpusItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.rvitem_opus);
        }

        @Override
        public void setData(final Opus opus) {
            ImageLoadUtil.setOpusImage(opus.getThumb(), iv);
            // The title shows the content with spaces, newlines and <br> tags removed, so the text
            // reads as one unbroken line.
            tv_title.setText(formatStr(opus.getContent()));

            // The "from draw" strip is shown only when the opus has a paintid. The title is then
            // wrapped as 来自画谱 "title", and a tap opens DrawDetailActivity with that paintid.
            if (TextUtils.isEmpty(opus.getPaintid())) {
                ll_draw.setVisibility(View.GONE);
            } else {
                ll_draw.setVisibility(View.VISIBLE);
                tv_draw_title.setText(TextUtils.concat("来自画谱 \"", opus.getPainttitle(), "\""));
                ll_draw.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, DrawDetailActivity.class);
                        i.putExtra("id", opus.getPaintid());
                        context.startActivity(i);
                    }
                });
            }


            ImageLoadUtil.setUserHead(opus.getPortrait(), iv_userhead);
            tv_nickname.setText(opus.getNickname());
            // iscard "3" shows the personal-member icon and "4" the mechanism-member icon. Any
            // other value hides the badge, so a recycled row does not keep an old icon.
            if (TextUtils.equals(opus.getIscard(), "3")) {
                iv_v.setImageResource(R.mipmap.ic_personal_member);
                iv_v.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(opus.getIscard(), "4")) {
                iv_v.setVisibility(View.VISIBLE);
                iv_v.setImageResource(R.mipmap.ic_mechanism_member);
            } else {
                iv_v.setVisibility(View.GONE);
            }
            ll_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, UserDetailActivity.class);
                    i.putExtra("id", opus.getUserid());
                    context.startActivity(i);
                }
            });

            // Builds the stats line from the like, comment and view counts, skipping any count
            // that is empty or "0". Each kept count except views adds " / " after it.
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(opus.getZambia()) && !TextUtils.equals(opus.getZambia(), "0")) {
                sb.append(opus.getZambia());
                sb.append(" 点赞").append(" / ");
            }
            if (!TextUtils.isEmpty(opus.getComment()) && !TextUtils.equals(opus.getComment(), "0")) {
                sb.append(opus.getComment());
                sb.append(" 评论").append(" / ");
            }
            if (!TextUtils.isEmpty(opus.getExamine()) && !TextUtils.equals(opus.getExamine(), "0")) {
                sb.append(opus.getExamine());
                sb.append(" 浏览");
            }
            if (sb.length() == 0) {
                tv_num.setText("");
            } else {
                // When the line ends in a space, the view count was skipped, so the " /" before
                // the trailing space is cut out. For example, with only 5 likes, "5 点赞 / " (7
                // chars) becomes "5 点赞 " after delete(4, 6).
                if (sb.length() > 2) {
                    if (sb.charAt(sb.length() - 1) == ' ') {
                        sb.delete(sb.length() - 3, sb.length() - 1);
                    }
                    tv_num.setText(sb.toString());
                } else {
                    tv_num.setText("");
                }
            }

            ll_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, OpusDetailActivity2.class);
                    i.putExtra("id", opus.getId());
                    context.startActivity(i);
                }
            });

        }

        /**
         * Uses plain String.replace, so every occurrence of each pattern is removed, in the order
         * listed. A "<br />" written with a space loses its space in the first step and is then
         * matched as "<br/>".
         */
        private String formatStr(String text) {
            String str = text.replace(" ", "");
            str = str.replace("\n", "");
            str = str.replace("<br>", "");
            str = str.replace("<br/>", "");
            return str;
        }
    }
}
