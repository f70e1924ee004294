/*
 * Binds each recommended user into a row with avatar, nickname, an optional badge, a comma-joined
 * group list and a follow toggle, and posts follow changes to the server. setData fills the row
 * from a RecommBean and wires two click targets. The follow click flips the bean's flag, updates
 * the icon, shows a toast and then calls attention, which sends the current and target user ids. A
 * tap on the rest of the row opens that user's detail screen, and logged-out users are sent to the
 * login screen instead of following.
 */
package com.vallenia.project.testfollow.recommdraw;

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

public class RecommDrawAdapter extends RecyclerArrayAdapter<RecommBean> {

    /**
     * Stored for the toasts and the activities started from row clicks.
     */
    private Context context;

    public RecommDrawAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ReommDrawItemViewHolder(viewGroup);
    }

    /**
     * Holder for one row: it inflates adapter_recommdraw and looks up its views once in the
     * constructor, so setData only fills them.
     */
    private class ReommDrawItemViewHolder extends BaseViewHolder<RecommBean> {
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
        public void setData(final RecommBean recomm) {
            ImageLoadUtil.setImageWithWhiteBg(recomm.getPortrait(), iv_userhead);
            tv_nickname.setText(recomm.getNickname());

            // Only iscard values 3 and 4 show the badge, each with its own icon; any other value
            // hides it, so a row bound earlier with a badge does not keep it.
            int iscard = recomm.getIscard();
            if (iscard == 3) {
                iv_v.setVisibility(View.VISIBLE);
                iv_v.setImageResource(R.mipmap.ic_personal_member);
            } else if (iscard == 4) {
                iv_v.setImageResource(R.mipmap.ic_mechanism_member);
                iv_v.setVisibility(View.VISIBLE);
            } else {
                iv_v.setVisibility(View.GONE);
            }

            // Cleared first so a row bound earlier keeps no old text when this item has no groups;
            // getGroups() must not be null. Example: ["A", "B"] builds "A,B," and the last comma
            // is removed, giving "A,B".
            tv_category.setText("");
            if (recomm.getGroups().size() > 0) {
                StringBuilder builder = new StringBuilder();
                for (String group : recomm.getGroups()) {
                    builder.append(group).append(",");
                }
                if (builder.length() > 0) {
                    builder.deleteCharAt(builder.length() - 1);
                    tv_category.setText(builder.toString());
                }
            }

            // Hide the follow button on the current user's own entry
            if (GlobalInfoManager.getUserInfo(context) != null && TextUtils.equals(GlobalInfoManager.getUserInfo(context).getUserid(), recomm.getUserid())) {
                iv_attention.setVisibility(View.GONE);
            } else {
                iv_attention.setVisibility(View.VISIBLE);
            }

            // Here isfollow only mirrors the bean's flag to pick the follow or unfollow icon.
            isfollow = recomm.isIsfollow();

            if (isfollow) {
                iv_attention.setImageResource(R.mipmap.ic_follow_att);
            } else {
                iv_attention.setImageResource(R.mipmap.ic_unfollow_att);
            }

            iv_attention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A logged-out tap opens the login screen and returns, leaving the bean, icon
                    // and server untouched.
                    if (GlobalInfoManager.getUserInfo(getContext()) == null) {
                        getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                        return;
                    }
                    // The new state is taken from the bean, not from the shared field, so it stays
                    // right even if another row was bound or clicked since. Example: a bean with
                    // false becomes true, gets the follow icon and the first toast.
                    isfollow = !recomm.isIsfollow();
                    if (isfollow) {
                        iv_attention.setImageResource(R.mipmap.ic_follow_att);
                        Toast.makeText(context, "已关注", Toast.LENGTH_SHORT).show();
                    } else {
                        iv_attention.setImageResource(R.mipmap.ic_unfollow_att);
                        Toast.makeText(context, "已取消关注", Toast.LENGTH_SHORT).show();
                    }

                    // Written back to the bean so later binds of this item show the new state; the
                    // bean and icon change before the request is sent.
                    recomm.setIsfollow(isfollow);

                    attention(recomm.getUserid());
                }
            });

            fl_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the detail screen with the user id under the extra "id".
                    Intent intent = new Intent(context, UserDetailActivity.class);
                    intent.putExtra("id", recomm.getUserid());
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * One flag for the whole adapter, not one per row; setData and each follow click set it before
     * reading it, so it only carries a value within one call.
     */
    private boolean isfollow;

    /**
     * Posts one follow request with the current user as userid and the target as tuserid; the same
     * endpoint serves both directions and the toggle direction is not sent. It returns without a
     * request if nobody is logged in or the target id is empty.
     */
    private void attention(String userId) {
        if (GlobalInfoManager.getUserInfo(getContext()) == null || TextUtils.isEmpty(userId)) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("userid", GlobalInfoManager.getUserInfo(getContext()).getUserid());
        params.put("tuserid", userId);

        AsyncHttpClientUtil.addAndroidTokenToHeader(getContext());
        AsyncHttpClientUtil.post(getContext(), "https://api.app.example/AndroidApi/other.php?m=follow", params, new ResponseHandler(getContext(), false, "") {
            // The response content is not read; only ResponseHandler's own handling applies.
            @Override
            protected void OnSuccessContentParse(JSONObject jsonObject) throws JSONException {
            }
        });
    }
}
