/*
 * Binds a list of UserLikeBean rows, each showing a user's avatar, nickname, a badge, their group
 * names and a follow toggle. ItemViewHolder inflates the row layout, and its setData fills the row
 * and attaches two click handlers. The follow icon flips the follow state locally, shows a toast
 * and passes the user id to AttentionUtils, while the rest of the row opens that user's detail
 * screen. The signed-in user comes from GlobalInfoManager and is read again on every bind and
 * every click.
 */
package com.vallenia.project.testuser;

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
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testfollow.AttentionUtils;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;

public class UserLikeAdapter extends RecyclerArrayAdapter<UserLikeBean> {

    private Context context;
    /**
     * One flag for the whole adapter, written by every row's bind and click; each click recomputes
     * it from that row's own bean rather than from the previous value.
     */
    private boolean isfollow;

    UserLikeAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(parent);
    }

    private class ItemViewHolder extends BaseViewHolder<UserLikeBean> {
        private ImageView iv_userhead;
        private TextView tv_nickname;
        private ImageView iv_v;
        private TextView tv_category;
        private ImageView attention_iv;
        private FrameLayout fl_content;

        ItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.rvitem_friend);
            iv_userhead = $(R.id.iv_userhead);
            tv_nickname = $(R.id.tv_nickname);
            iv_v = $(R.id.iv_v);
            tv_category = $(R.id.tv_category);
            attention_iv = $(R.id.attention_iv);
            fl_content = $(R.id.fl_content);
        }

        @Override
        public void setData(final UserLikeBean friend) {
            ImageLoadUtil.setUserHead(friend.getPortrait(),iv_userhead);
            tv_nickname.setText(friend.getNickname());
            // Only an iscard value of exactly "3" shows the badge.
            if (TextUtils.equals(friend.getIscard(), "3")) {
                iv_v.setVisibility(View.VISIBLE);
            } else {
                iv_v.setVisibility(View.GONE);
            }
            // Cleared first because holders are reused; a row with no groups would otherwise keep
            // the previous row's text.
            tv_category.setText("");
            // getGroups() must be non-null. Groups are joined with commas and the trailing comma
            // dropped, so [oil, sketch] becomes "oil,sketch".
            if (friend.getGroups().size() > 0) {
                StringBuilder builder = new StringBuilder();
                for (String group :
                        friend.getGroups()) {
                    builder.append(group);
                    builder.append(",");

                }
                if (builder.length() > 0) {
                    builder.deleteCharAt(builder.length() - 1);
                    tv_category.setText(builder.toString());
                }

            }
            // The follow icon is hidden only on the signed-in user's own row; when no one is
            // signed in it is shown on every row.
            if (GlobalInfoManager.getUserInfo(context) == null || !TextUtils.equals(GlobalInfoManager.getUserInfo(context).getUserid(), friend.getUserid())) {
                attention_iv.setVisibility(View.VISIBLE);
            } else {
                attention_iv.setVisibility(View.GONE);
            }
            isfollow = friend.isIsfollow();
            if (isfollow) {
                attention_iv.setImageResource(R.mipmap.ic_follow_att);
            } else {
                attention_iv.setImageResource(R.mipmap.ic_unfollow_att);

            }

            attention_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A signed-out tap opens the login screen and changes nothing else.
                    if (GlobalInfoManager.getUserInfo(getContext()) == null) {
                        getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                        return;
                    }
                    // The new state is the bean's current state inverted and stored back on the
                    // bean, so a rebind of this row shows the same icon; the icon and toast change
                    // before AttentionUtils is called, not after any result from it.
                    isfollow = !friend.isIsfollow();
                    if (isfollow) {
                        attention_iv.setImageResource(R.mipmap.ic_follow_att);
                        Toast.makeText(context, "已关注", Toast.LENGTH_SHORT).show();
                    } else {
                        attention_iv.setImageResource(R.mipmap.ic_unfollow_att);
                        Toast.makeText(context, "已取消关注", Toast.LENGTH_SHORT).show();
                    }
                    friend.setIsfollow(isfollow);
                    AttentionUtils.attention(getContext(), friend.getUserid());
                }
            });

            // Tapping anywhere on the row's content opens UserDetailActivity with the row's user
            // id as the "id" extra.
            fl_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserDetailActivity.class);
                    intent.putExtra("id", friend.getUserid());
                    context.startActivity(intent);
                }
            });
        }
    }
}
