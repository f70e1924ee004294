/*
 * A section for a drawing's likes. It shows a reward button and a row of up to six liker avatars,
 * each opening that user's page. When the liker list holds more than six entries, it also shows a
 * count link to the full like list. init prepares the shared avatar sizing and hides the view.
 * setData rebuilds the avatar row through addLikeUser and then shows the section.
 */
package com.vallenia.project.widget.draw;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenia.project.R;
import com.vallenia.project.bean.DrawDetail;
import com.vallenia.project.bean.LikeUser;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.ui.draw.DrawLikeListActivity;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.makeramen.roundedimageview.RoundedImageView;

public class DrawRewardView extends FrameLayout {

    private TextView tv_reward;
    private LinearLayout ll_users;
    private LinearLayout ll_like_num;
    private TextView tv_like_num;

    /**
     * Each avatar cell is 40dp square. The 32dp image sits inside it with a 4dp top and left
     * margin. Both params objects are created once and reused for every avatar.
     */
    private LinearLayout.LayoutParams lp40;
    private FrameLayout.LayoutParams lp32;

    public DrawRewardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_draw_reward, this);

        tv_reward = (TextView) findViewById(R.id.tv_reward);
        ll_users = (LinearLayout) findViewById(R.id.ll_users);
        ll_like_num = (LinearLayout) findViewById(R.id.ll_like_num);
        tv_like_num = (TextView) findViewById(R.id.tv_like_num);

        lp40 = new LinearLayout.LayoutParams(DensityUtil.dp2px(context, 40), DensityUtil.dp2px(context, 40));
        lp32 = new FrameLayout.LayoutParams(DensityUtil.dp2px(context, 32), DensityUtil.dp2px(context, 32));
        lp32.setMargins(DensityUtil.dp2px(context, 4), DensityUtil.dp2px(context, 4), 0, 0);

        setVisibility(GONE);
    }

    public void setData(final DrawDetail detail) {
        // A null detail leaves the section hidden. Otherwise the section is always made visible at
        // the end, even when the liker list is empty.
        if (detail == null) return;

        // The reward button only shows a short toast message and starts nothing.
        tv_reward.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getContext(), "该功能尚未开放~", Toast.LENGTH_SHORT).show();
            }
        });

        // The old avatars are cleared first, so calling setData again replaces the row instead of
        // adding to it.
        ll_users.removeAllViews();
        // The break runs after the add, so indices 0 through 5 are added. For example, a list of
        // ten yields six avatars, and a list of four yields four.
        for (int i = 0; i < detail.getZambialist().size(); i++) {
            addLikeUser(detail.getZambialist().get(i));
            if (i >= 5) {
                break;
            }
        }

        // The count link appears only with seven or more likers. With exactly six, all six fit in
        // the row and the link stays hidden. The text shows getZambia(), not the list size.
        if (detail.getZambialist().size() > 6) {
            ll_like_num.setVisibility(VISIBLE);
            tv_like_num.setText(detail.getZambia());
            ll_like_num.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getContext(), DrawLikeListActivity.class);
                    i.putExtra("drawId", detail.getId());
                    i.putExtra("userId", detail.getUserid());
                    i.putExtra("drawTitle", detail.getTitle());
                    getContext().startActivity(i);
                }
            });
        } else {
            ll_like_num.setVisibility(GONE);
        }

        setVisibility(VISIBLE);
    }

    /**
     * Each avatar is built by hand: a corner radius of 16dp on a 32dp image makes it a circle with
     * a 1dp border. The tap target is the wrapping frame, not the image itself.
     */
    private void addLikeUser(final LikeUser user) {
        FrameLayout fl = new FrameLayout(getContext());
        RoundedImageView iv = new RoundedImageView(getContext());
        iv.setCornerRadius(DensityUtil.dp2px(getContext(), 16));
        iv.setBorderColor(getResources().getColor(R.color.color_userhead_border));
        iv.setBorderWidth((float) DensityUtil.dp2px(getContext(), 1));
        ImageLoadUtil.setUserHead(user.getPortrait(), iv);

        fl.addView(iv, lp32);

        fl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getContext(), UserDetailActivity.class);
                i.putExtra("id", user.getUserid());
                getContext().startActivity(i);
            }
        });
        ll_users.addView(fl, lp40);
    }

}
