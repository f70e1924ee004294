/*
 * Binds each Friend into a list row that shows the avatar, the nickname, an optional badge image
 * and the friend's groups joined by commas. Tapping the row opens UserDetailActivity for that user
 * id. Tapping the chat label sends a signed-in check first: with no stored user it opens
 * LoginActivity. Otherwise it opens ChatActivity when either the signed-in user or the row's
 * friend has iscard "3" or "4", and in every other case it calls the OnSellClickListener set from
 * outside, if there is one.
 */
package com.vallenia.project.testcategory.contacts;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.Friend;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.ui.chat.ChatActivity;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;

public class ContactsCityAdapter extends RecyclerArrayAdapter<Friend> {
    /**
     * Used by the row-click and login paths to start activities; the chat path starts its activity
     * through the base adapter's getContext() instead.
     */
    private Context context;

    ContactsCityAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row is built from the same layout and holder.
        return new ContactsCityItemViewHolder(parent);
    }

    private class ContactsCityItemViewHolder extends BaseViewHolder<Friend> {
        private RelativeLayout fl_content;
        private ImageView iv_userhead;
        private TextView tv_nickname;
        private ImageView iv_v;
        private TextView tv_chat;
        private TextView tv_category;

        ContactsCityItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.adapter_contactscity_item);
            fl_content = $(R.id.fl_content);
            iv_userhead = $(R.id.iv_userhead);
            tv_nickname = $(R.id.tv_nickname);
            iv_v = $(R.id.iv_v);
            tv_chat = $(R.id.tv_chat);
            tv_category = $(R.id.tv_category);
        }

        @Override
        public void setData(final Friend friend) {
            ImageLoadUtil.setUserHead(friend.getPortrait(), iv_userhead);
            tv_nickname.setText(friend.getNickname());
            // Kept final so the chat click handler can compare the friend's iscard later.
            // TextUtils.equals accepts null, so a missing value falls through to the hidden-badge
            // branch.
            final String iscard = friend.getIscard();
            if (TextUtils.equals(iscard, "3")) {
                iv_v.setImageResource(R.mipmap.ic_personal_member);
                iv_v.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(iscard, "4")) {
                iv_v.setImageResource(R.mipmap.ic_mechanism_member);
                iv_v.setVisibility(View.VISIBLE);
            } else {
                iv_v.setVisibility(View.GONE);
            }
            // Rows are recycled, so the text is cleared first; otherwise a friend with no groups
            // would keep the previous friend's group text.
            tv_category.setText("");
            // getGroups() must return a non-null list, because size() is called on it directly.
            if (friend.getGroups().size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (String s : friend.getGroups()) {
                    sb.append(s);
                    sb.append(",");
                }
                // Each group is appended with a trailing comma and the last comma is removed here,
                // e.g. ["a","b"] builds "a,b," and is shown as "a,b".
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                    tv_category.setText(sb.toString());
                }
            }
            // Listeners are replaced on every bind so they capture the friend currently shown, not
            // one from an earlier use of this holder.
            fl_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserDetailActivity.class);
                    intent.putExtra("id", friend.getUserid());
                    context.startActivity(intent);
                }
            });
            tv_chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null user info is treated as not signed in and redirects to login instead
                    // of chatting.
                    LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(context);
                    if (userInfo == null) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                    } else {
                        String myIscard = userInfo.getIscard();
                        // Chat is allowed if either side has "3" or "4", e.g. own iscard "1" with
                        // friend "4" opens chat, while "1" with "2" reaches the listener branch.
                        if (TextUtils.equals(myIscard, "3") || TextUtils.equals(myIscard, "4") || TextUtils.equals(iscard, "3") || TextUtils.equals(iscard, "4")) {
                            Intent intent = new Intent(getContext(), ChatActivity.class);
                            intent.putExtra("tUserid", friend.getUserid());
                            intent.putExtra("tUsername", friend.getNickname());
                            getContext().startActivity(intent);
                        } else {
                            // Without a registered listener this tap does nothing.
                            if (listener != null) {
                                listener.sellValue();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Read by every row's chat handler at click time, so setting it after rows are bound still
     * takes effect.
     */
    public OnSellClickListener listener;

    public void setOnSellClickListener(OnSellClickListener listener) {
        this.listener = listener;
    }

    //定义接口
    public interface OnSellClickListener {
        void sellValue();
    }
}
