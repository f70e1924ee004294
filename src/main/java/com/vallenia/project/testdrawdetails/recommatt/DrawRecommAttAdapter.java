/*
 * Binds each DrawRecommAttBean to a row that shows a portrait, a nickname, a badge chosen by the
 * iscard value, the bean's groups joined by commas, and a follow toggle. Tapping the row opens
 * UserDetailActivity with the user's id in the "id" extra. Tapping the toggle sends a user who is
 * not logged in to LoginActivity. Otherwise it flips the bean's follow flag, updates the icon and
 * shows a toast at once, then posts the request through attention. The isfollow field is shared by
 * all rows and is overwritten on each bind and each click.
 */
package com.vallenia.project.testdrawdetails.recommatt;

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

public class DrawRecommAttAdapter extends RecyclerArrayAdapter<DrawRecommAttBean> {
    private Context context;
    /**
     * Holds the flag of whichever row was last bound or clicked, not one per item; each row reads
     * its state from its own bean.
     */
    private boolean isfollow;

    public DrawRecommAttAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // There is a single view type, so every row gets the same holder and layout.
        return new ReommDrawItemViewHolder(parent);
    }

    private class ReommDrawItemViewHolder extends BaseViewHolder<DrawRecommAttBean> {

        private FrameLayout fl_content;
        private ImageView iv_userhead;
        private TextView tv_nickname;
        private ImageView iv_v;
        private TextView tv_category;
        private ImageView iv_attention;

        ReommDrawItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.adapter_recommdraw);
            fl_content = $(R.id.fl_content);
            iv_userhead = $(R.id.iv_userhead);
            tv_nickname = $(R.id.tv_nickname);
            iv_v = $(R.id.iv_v);
            tv_category = $(R.id.tv_category);
            iv_attention = $(R.id.attention_iv);
        }

        @Override
        public void setData(final DrawRecommAttBean item) {
            ImageLoadUtil.setImageWithWhiteBg(item.getPortrait(), iv_userhead);
            tv_nickname.setText(item.getNickname());
            int iscard = item.getIscard();
            // An iscard of 3 shows the personal member badge, 4 shows the mechanism member badge,
            // and any other value hides the badge.
            if (iscard == 3) {
                iv_v.setVisibility(View.VISIBLE);
                iv_v.setImageResource(R.mipmap.ic_personal_member);
            } else if (iscard == 4) {
                iv_v.setImageResource(R.mipmap.ic_mechanism_member);
                iv_v.setVisibility(View.VISIBLE);
            } else {
                iv_v.setVisibility(View.GONE);
            }
            // Cleared first because holders are reused: without it, a row whose bean has no groups
            // would keep the previous row's text.
            tv_category.setText("");
            // getGroups must not be null. Example: groups ["a","b"] build "a,b," and the trailing
            // comma is removed, giving "a,b".
            if (item.getGroups().size() > 0) {
                StringBuilder content = new StringBuilder();
                for (String group : item.getGroups()) {
                    content.append(group).append(",");
                }
                if (content.length() > 0) {
                    content.deleteCharAt(content.length() - 1);
                    tv_category.setText(content.toString());
                }
            }
            //当前用户存在并且是本人时隐藏按钮
            if (GlobalInfoManager.getUserInfo(context) != null && TextUtils.equals(GlobalInfoManager.getUserInfo(context).getUserid(), item.getUserid())) {
                iv_attention.setVisibility(View.GONE);
            } else {
                iv_attention.setVisibility(View.VISIBLE);
            }
            //根据是否关注设置图标
            isfollow = item.isIsfollow();
            if (isfollow) {
                iv_attention.setImageResource(R.mipmap.ic_follow_att);
            } else {
                iv_attention.setImageResource(R.mipmap.ic_unfollow_att);
            }
            iv_attention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (GlobalInfoManager.getUserInfo(getContext()) == null) {
                        getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                        return;
                    }
                    // The new state comes from the bean's own flag, e.g. a bean with false becomes
                    // true, and the follow icon and toast appear.
                    isfollow = !item.isIsfollow();
                    if (isfollow) {
                        iv_attention.setImageResource(R.mipmap.ic_follow_att);
                        Toast.makeText(context, "已关注", Toast.LENGTH_SHORT).show();
                    } else {
                        iv_attention.setImageResource(R.mipmap.ic_unfollow_att);
                        Toast.makeText(context, "已取消关注", Toast.LENGTH_SHORT).show();
                    }
                    // Writing the flag back to the bean makes a rebind after scrolling show the
                    // new state. The icon, toast and bean all change before the request is sent,
                    // and its reply is not checked.
                    item.setIsfollow(isfollow);
                    //关注/取消关注
                    attention(item.getUserid());
                }
            });
            fl_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserDetailActivity.class);
                    intent.putExtra("id", item.getUserid());
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Returns without a request when nobody is logged in or the target id is empty. Otherwise it
     * posts the logged-in user's id as "userid" and the target as "tuserid". The same request is
     * sent for follow and unfollow, with no flag telling them apart, and the reply body is
     * ignored.
     */
    private void attention(String userId) {
        if (GlobalInfoManager.getUserInfo(getContext()) == null || TextUtils.isEmpty(userId)) return;
        RequestParams params = new RequestParams();
        params.put("userid", GlobalInfoManager.getUserInfo(getContext()).getUserid());
        params.put("tuserid", userId);
        AsyncHttpClientUtil.addAndroidTokenToHeader(getContext());
        AsyncHttpClientUtil.post(getContext(), "https://api.paintapp.example/AndroidApi/other.php?m=follow", params, new ResponseHandler(getContext(), false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject jo) throws JSONException {
            }
        });
    }
}
