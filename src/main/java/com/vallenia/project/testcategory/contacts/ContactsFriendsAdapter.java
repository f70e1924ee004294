/*
 * Shows one row per Friend and lets the signed-in user follow or unfollow each one. Each holder
 * fills in the avatar, the nickname, an optional badge and a comma-joined group label in setData.
 * It also sets up two clicks: the row opens the user's detail screen, and the follow icon flips
 * the Friend's stored follow flag, updates the icon and a toast, then posts the request through
 * attention. The icon changes before the request is sent, and the success handler reads nothing
 * from the response.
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
import android.widget.Toast;

import com.vallenia.project.R;
import com.vallenia.project.bean.Friend;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactsFriendsAdapter extends RecyclerArrayAdapter<Friend> {


    /**
     * Follow state written by setData and by the follow click of every holder; one field serves
     * all holders of this adapter.
     */
    private boolean isfollow;
    /**
     * Context from the constructor, used for the toasts, the login check in setData and opening
     * the detail screen.
     */
    private Context context;

    public ContactsFriendsAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemContactsFriends(parent);
    }

    /**
     * Inflates adapter_contacts_friends and looks up its views once in the constructor, so setData
     * only rebinds values.
     */
    private class ItemContactsFriends extends BaseViewHolder<Friend> {


        private RelativeLayout fl_content;
        private ImageView iv_userhead;
        private TextView tv_nickname;
        private ImageView iv_v;          //认证标识
        private TextView tv_category;
        private ImageView iv_attention;

        ItemContactsFriends(ViewGroup parent) {
            super(parent, R.layout.adapter_contacts_friends);
            fl_content = $(R.id.fl_content);
            iv_userhead = $(R.id.iv_userhead);
            iv_v = $(R.id.iv_v);
            tv_nickname = $(R.id.tv_nickname);
            tv_category = $(R.id.tv_category);
            iv_attention = $(R.id.attention_iv);
        }

        /**
         * Every view state is set on both branches, because a recycled holder would otherwise keep
         * the previous row's badge, label or icon.
         */
        @Override
        public void setData(final Friend friend) {
            ImageLoadUtil.setUserHead(friend.getPortrait(), iv_userhead);
            tv_nickname.setText(friend.getNickname());


            // "3" and "4" each select their own badge image; any other value, null included since
            // TextUtils.equals accepts null, hides the badge.
            if (TextUtils.equals(friend.getIscard(), "3")) {
                iv_v.setImageResource(R.mipmap.ic_personal_member);
                iv_v.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(friend.getIscard(), "4")) {
                iv_v.setVisibility(View.VISIBLE);
                iv_v.setImageResource(R.mipmap.ic_mechanism_member);
            } else {
                iv_v.setVisibility(View.GONE);
            }


            StringBuilder labName = new StringBuilder();
            // Cleared first so a row with no groups never shows a recycled label; getGroups() must
            // not be null because size() is called on it directly.
            tv_category.setText("");
            if (friend.getGroups().size() > 0) {
                // Example: groups ["a", "b"] build "a,b,", and removing the last character leaves
                // "a,b".
                for (String s : friend.getGroups()) {
                    labName.append(s).append(",");
                }
                if (labName.length() > 0)
                labName.deleteCharAt(labName.length() - 1);
                tv_category.setText(labName.toString());
            }

            isfollow = friend.isfollow_fans();
            if(isfollow){
                iv_attention.setImageResource(R.mipmap.ic_follow_att);
            }else {
                iv_attention.setImageResource(R.mipmap.ic_unfollow_att);
            }

            // The icon is hidden only on the signed-in user's own row; with no one signed in it
            // stays visible and the click sends the user to login.
            if (GlobalInfoManager.getUserInfo(context) != null && TextUtils.equals(GlobalInfoManager.getUserInfo(context).getUserid(), friend.getUserid())) {
                iv_attention.setVisibility(View.GONE);
            } else {
                iv_attention.setVisibility(View.VISIBLE);
            }
            iv_attention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a signed-in user, the login screen opens and the flag and icon stay
                    // as they were.
                    if (GlobalInfoManager.getUserInfo(getContext()) == null) {
                        getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                        return;
                    }
                    // The new state is the inverse of the Friend's stored flag. It is written back
                    // at once, so a later rebind of this row shows the toggled icon even though no
                    // server reply is read.
                    isfollow = !friend.isfollow_fans();
                    if (isfollow) {
                        iv_attention.setImageResource(R.mipmap.ic_follow_att);
                        Toast.makeText(context, "已关注", Toast.LENGTH_SHORT).show();
                    } else {
                        iv_attention.setImageResource(R.mipmap.ic_unfollow_att);
                        Toast.makeText(context, "已取消关注", Toast.LENGTH_SHORT).show();
                    }
                    friend.setIsfollow_fans(isfollow);
                        // The request goes out after the local change; attention may still skip it
                        // when the target id is null or empty.
                        attention(friend.getUserid());
                    
                }
            });

            fl_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen receives the Friend's id under the "id" extra.
                    Intent intent = new Intent(context, UserDetailActivity.class);
                    intent.putExtra("id", friend.getUserid());
                    context.startActivity(intent);
                }
            });
        }

    }

    /**
     * Posts userid (the signed-in user) and tuserid (the target) after adding the token header;
     * the same request is sent for follow and unfollow, and nothing happens without a signed-in
     * user or with an empty target id.
     */
    private void attention(String tuserid) {
        if (GlobalInfoManager.getUserInfo(getContext()) == null || TextUtils.isEmpty(tuserid))
            return;
        RequestParams params = new RequestParams();
        params.put("userid", GlobalInfoManager.getUserInfo(getContext()).getUserid());
        params.put("tuserid", tuserid);
        AsyncHttpClientUtil.addAndroidTokenToHeader(getContext());
        AsyncHttpClientUtil.post(getContext(), "https://api.sample-host.example/AndroidApi/other.php?m=follow", params, new ResponseHandler(getContext(), false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
            }

        });
    }


}
