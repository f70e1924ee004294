/*
 * Binds FriendSpecialtyBean items into recycler rows that show a head image, a nickname, a fan
 * count and a badge chosen from the item's iscard value. Tapping the row opens UserDetailActivity
 * with the item's user id. Tapping the chat label reads the stored login info at that moment. With
 * no logged-in user it opens LoginActivity. If the current user or the listed user has iscard "3"
 * or "4", it opens ChatActivity; otherwise it calls the OnSellClickListener registered through
 * setOnSellClickListener, if there is one.
 */
package com.vallenia.project.testauth;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.ui.chat.ChatActivity;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;

public class ContactsSpecialtyAdapter extends RecyclerArrayAdapter<FriendSpecialtyBean> {

    /**
     * Used by the row tap handler to start UserDetailActivity.
     */
    private Context context;
    /**
     * Stays null until setOnSellClickListener is called, and null means the chat tap between two
     * users without "3" or "4" does nothing.
     */
    public OnSellClickListener listener;

    public ContactsSpecialtyAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same row holder, so viewType plays no part.
        return new ItemContactsSpecial(parent);
    }

    /**
     * Finds its child views once in the constructor and sets all of them again in setData, because
     * a holder is reused for other items as the list scrolls.
     */
    private class ItemContactsSpecial extends BaseViewHolder<FriendSpecialtyBean>{
        private RelativeLayout fl_content;
        private ImageView iv_userhead;
        private TextView tv_nickname;
        private ImageView iv_v;
        private TextView tv_fans;
        private TextView tv_chat;
        ItemContactsSpecial(ViewGroup parent) {
            super(parent, R.layout.adapter_contacts_specialty);
            fl_content = $(R.id.fl_content);
            iv_userhead = $(R.id.iv_userhead);
            tv_nickname = $(R.id.tv_nickname);
            iv_v = $(R.id.iv_v);
            tv_fans = $(R.id.tv_fans);
            tv_chat = $(R.id.tv_chat);
        }

        @Override
        public void setData(final FriendSpecialtyBean friend) {
            ImageLoadUtil.setUserHead(friend.getPortrait(),iv_userhead);
            tv_nickname.setText(friend.getNickname());
            // Kept final so the chat click handler can later compare the listed user's value with
            // the current user's value.
            final String iscard = friend.getIscard();
            if (TextUtils.equals(iscard,"3")) { //个人认证用户
                iv_v.setImageResource(R.mipmap.ic_personal_member);
                iv_v.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(iscard,"4")){ //机构认证用户
                iv_v.setImageResource(R.mipmap.ic_mechanism_member);
                iv_v.setVisibility(View.VISIBLE);
            } else iv_v.setVisibility(View.GONE);
            fl_content.setOnClickListener(new  View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserDetailActivity.class);
                    intent.putExtra("id",friend.getUserid());
                    context.startActivity(intent);
                }
            });
            // The fan count is joined in front of a fixed suffix, for example 12 becomes "12粉丝".
            tv_fans.setText(friend.getFans_number() + "粉丝");
            tv_chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Login state is read when the label is tapped, not when the row is bound, so
                    // a user who logs in after the list was shown is picked up.
                    LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(context);
                    if (userInfo==null) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    } else {
                        String iscard1 = userInfo.getIscard();
                        // chat is open when either side is a certified user
                        if (TextUtils.equals(iscard1,"3") || TextUtils.equals(iscard1,"4")
                                || TextUtils.equals(iscard,"3") || TextUtils.equals(iscard,"4")) {
                            Intent intent = new Intent(getContext(), ChatActivity.class);
                            intent.putExtra("tUserid",friend.getUserid());
                            intent.putExtra("tUsername",friend.getNickname());
                            getContext().startActivity(intent);
                        } else {
                            // Reached only when neither side's iscard is "3" or "4".
                            if (listener!=null) {
                                listener.sellValue();
                            }
                        }
                    }
                }
            });
        }
    }

    public void setOnSellClickListener(OnSellClickListener listener) {
        this.listener = listener;
    }

    public interface OnSellClickListener{
        public void sellValue();
    }
}
