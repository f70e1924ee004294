/*
 * Binds ContactsMasterBean entries to rows that show a portrait, nickname, member badge, fan count
 * and follow button. Each row's view holder fills its views in setData, hides the follow button on
 * the signed-in user's own row, and on a tap flips the follow flag stored on the bean before
 * attention posts the follow request. Tapping anywhere else in the row opens UserDetailActivity
 * for that user. Because the flag is written back to the bean, a row that is scrolled away and
 * rebound shows the last flipped state.
 */
package com.vallenia.project.testcategory.contacts;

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
import com.vallenia.project.bean.ContactsMasterBean;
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

public class ContactsMasterAdapter extends RecyclerArrayAdapter<ContactsMasterBean> {
    private Context context;
    /**
     * Scratch copy of the follow flag for whichever row was bound or tapped last; the adapter
     * shares it across all holders, so each row reads its real state from its own bean.
     */
    private boolean isfollow;

    public ContactsMasterAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same holder; viewType is ignored.
        return new ReommDrawItemViewHolder(parent);
    }

    /**
     * Holder for one row; it is reused across beans as the list scrolls, so setData must reset
     * every view it touches.
     */
    private class ReommDrawItemViewHolder extends BaseViewHolder<ContactsMasterBean> {
        private FrameLayout fl_content;
        private ImageView iv_userhead, iv_v, iv_attention;
        private TextView tv_nickname, tv_fans;

        ReommDrawItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.adapter_contacts_master);

            fl_content = (FrameLayout) $(R.id.fl_content);
            iv_userhead = (ImageView) $(R.id.iv_userhead);
            tv_nickname = (TextView) $(R.id.tv_nickname);
            iv_v = (ImageView) $(R.id.iv_v);
            tv_fans = (TextView) $(R.id.tv_fans);
            iv_attention = (ImageView) $(R.id.attention_iv);

        }

        @Override
        public void setData(final ContactsMasterBean recomm) {
            ImageLoadUtil.setImageWithWhiteBg(recomm.getPortrait(), iv_userhead);

            tv_nickname.setText(recomm.getNickname());
            // iscard 3 shows the personal member badge and 4 shows the organisation badge; any
            // other value hides the badge. The visible branches also set VISIBLE because a
            // recycled holder may still have GONE from an earlier row.
            if (recomm.getIscard() == 3) {
                iv_v.setImageResource(R.mipmap.ic_personal_member);
                iv_v.setVisibility(View.VISIBLE);
            } else if (recomm.getIscard() == 4) {
                iv_v.setImageResource(R.mipmap.ic_mechanism_member);
                iv_v.setVisibility(View.VISIBLE);
            } else {
                iv_v.setVisibility(View.GONE);
            }

            // Fan count followed by a fixed suffix, e.g. 12 becomes "12粉丝".
            tv_fans.setText(recomm.getFans_number() + "粉丝");

            // Hidden only when a user is signed in and the row's userid equals theirs. With nobody
            // signed in every row shows the button, so a tap can lead to login.
            if (GlobalInfoManager.getUserInfo(context) != null && TextUtils.equals(GlobalInfoManager.getUserInfo(context).getUserid(), recomm.getUserid())) {
                iv_attention.setVisibility(View.GONE);
            } else {
                iv_attention.setVisibility(View.VISIBLE);
            }

            // The icon comes from the bean, so a rebound row shows any flip made earlier.
            isfollow = recomm.isIsfollow();
            if (isfollow) {
                iv_attention.setImageResource(R.mipmap.ic_follow_att);
            } else {
                iv_attention.setImageResource(R.mipmap.ic_unfollow_att);
            }

            // Re-attached on every bind so the listener captures this bean and not the one the
            // recycled holder showed before.
            iv_attention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no signed-in user the tap only opens the login screen; the flag and
                    // icon stay unchanged.
                    if (GlobalInfoManager.getUserInfo(getContext()) == null) {
                        getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                    } else {
                        // Negates the bean's flag, not the shared field, which may hold another
                        // row's value. The icon and toast change before the request is sent, and
                        // nothing here reverts them if it fails.
                        isfollow = !recomm.isIsfollow();
                        if (isfollow) {
                            iv_attention.setImageResource(R.mipmap.ic_follow_att);
                            Toast.makeText(context, "已关注", Toast.LENGTH_SHORT).show();
                        } else {
                            iv_attention.setImageResource(R.mipmap.ic_unfollow_att);
                            Toast.makeText(context, "已取消关注", Toast.LENGTH_SHORT).show();
                        }
                        // Written back so the next bind of this bean shows the new state.
                        recomm.setIsfollow(isfollow);
                        attention(recomm.getUserid());
                    }
                }
            });

            // Opens the user's detail screen, passing the row's userid as the "id" extra.
            fl_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserDetailActivity.class);
                    intent.putExtra("id", recomm.getUserid());
                    context.startActivity(intent);
                }
            });
        }
    }

    // 关注
    private void attention(String uid) {
        // Sends the current user's id and the target's id. The same request goes out for both
        // following and unfollowing, since no direction is included. It silently does nothing when
        // no user is signed in or uid is empty.
        if (GlobalInfoManager.getUserInfo(getContext()) != null && !TextUtils.isEmpty(uid)) {
            RequestParams params = new RequestParams();
            // 当前用户id
            params.put("userid", GlobalInfoManager.getUserInfo(getContext()).getUserid());
            // 被关注用户id
            params.put("tuserid", uid);
            // The token header is added before each post.
            AsyncHttpClientUtil.addAndroidTokenToHeader(getContext());
            AsyncHttpClientUtil.post(getContext(), "https://api.app-server.example/AndroidApi/other.php?m=follow", params, new ResponseHandler(getContext(), false, "") {
                // The response body is ignored; the UI was already updated when the row was
                // tapped.
                @Override
                protected void OnSuccessContentParse(JSONObject o) throws JSONException {
                }
            });
        }
    }
}
