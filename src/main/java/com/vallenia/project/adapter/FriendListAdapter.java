/*
 * Shows a list of Friend rows with avatar, nickname, membership badge, comma-joined group names
 * and a follow button. Tapping the button sends logged-out users to LoginActivity; otherwise it
 * flips the follow icon and the Friend's stored flag locally, shows a toast and calls
 * AttentionUtils.attention. Tapping the row body opens UserDetailActivity. The follow button is
 * hidden on the row whose user id matches the logged-in user's.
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
import android.widget.Toast;

import com.vallenia.project.R;
import com.vallenia.project.bean.Friend;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testfollow.AttentionUtils;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;

public class FriendListAdapter extends RecyclerArrayAdapter<Friend> {
    private Context context;
    /**
     * One field shared by all holders of this adapter; each bind and each click overwrites it and
     * reads it straight away, so it only holds a value for the duration of that call.
     */
    private boolean isfollow;

    public FriendListAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder<Friend> OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new FriendItemViewHolder(parent);
    }

    private class FriendItemViewHolder extends BaseViewHolder<Friend> {
        private ImageView iv_userhead;
        private TextView tv_nickname;
        private ImageView iv_v;
        private TextView tv_category;
        private ImageView attention_iv;
        private FrameLayout fl_content;

        FriendItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.rvitem_friend);
            iv_userhead = $(R.id.iv_userhead);
            tv_nickname = $(R.id.tv_nickname);
            iv_v = $(R.id.iv_v);
            tv_category = $(R.id.tv_category);
            attention_iv = $(R.id.attention_iv);
            fl_content = $(R.id.fl_content);
        }

        @Override
        public void setData(final Friend data) {
            ImageLoadUtil.setUserHead(data.getPortrait(), iv_userhead);
            tv_nickname.setText(data.getNickname());
            // getIscard values "3" and "4" each select a badge image; any other value, including
            // null, hides the badge.
            if (TextUtils.equals(data.getIscard(), "3")) {
                iv_v.setVisibility(View.VISIBLE);
                iv_v.setImageResource(R.mipmap.ic_personal_member);
            } else if (TextUtils.equals(data.getIscard(), "4")) {
                iv_v.setVisibility(View.VISIBLE);
                iv_v.setImageResource(R.mipmap.ic_mechanism_member);
            } else {
                iv_v.setVisibility(View.GONE);
            }
            //显示标签
            tv_category.setText("");
            // The label was cleared first, so a recycled row with no groups shows nothing; groups
            // are joined with commas, e.g. ["a","b"] becomes "a,b" once the trailing comma is
            // dropped, and getGroups() must be non-null.
            if (data.getGroups().size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (String pn : data.getGroups()) {
                    sb.append(pn);
                    sb.append(",");
                }
                // Always true here, since at least one group was appended along with its comma.
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                    tv_category.setText(sb.toString());
                }
            }
            // Logged-out viewers see the button on every row; a logged-in viewer does not see it
            // on their own row.
            if (GlobalInfoManager.getUserInfo(context) != null) {
                if (TextUtils.equals(GlobalInfoManager.getUserInfo(context).getUserid(), data.getUserid())) {
                    attention_iv.setVisibility(View.GONE);
                } else {
                    attention_iv.setVisibility(View.VISIBLE);
                }
            } else {
                attention_iv.setVisibility(View.VISIBLE);
            }
            // The icon reflects the flag stored on the Friend, so a state changed by an earlier
            // click survives rebinding.
            isfollow = data.isfollow_fans();
            if (isfollow) {
                attention_iv.setImageResource(R.mipmap.ic_follow_att);
            } else {
                attention_iv.setImageResource(R.mipmap.ic_unfollow_att);
            }
            attention_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Login is checked at click time, so a login made after binding is honoured
                    // without a rebind.
                    if (GlobalInfoManager.getUserInfo(getContext()) == null) {
                        Intent intent = new Intent(getContext(), LoginActivity.class);
                        getContext().startActivity(intent);
                        return;
                    }
                    // The new state negates the Friend's stored flag and is written back with
                    // setIsfollow_fans; the icon and toast change before AttentionUtils.attention
                    // is called, without waiting for its result.
                    isfollow = !data.isfollow_fans();
                    if (isfollow) {
                        attention_iv.setImageResource(R.mipmap.ic_follow_att);
                        Toast.makeText(context, "已关注", Toast.LENGTH_SHORT).show();
                    } else {
                        attention_iv.setImageResource(R.mipmap.ic_unfollow_att);
                        Toast.makeText(context, "已取消关注", Toast.LENGTH_SHORT).show();
                    }
                    data.setIsfollow_fans(isfollow);
                    AttentionUtils.attention(getContext(), data.getUserid());
                }
            });
            fl_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The user id goes to UserDetailActivity under the "id" extra.
                    Intent intent = new Intent(context, UserDetailActivity.class);
                    intent.putExtra("id", data.getUserid());
                    context.startActivity(intent);
                }
            });
        }
    }
}
