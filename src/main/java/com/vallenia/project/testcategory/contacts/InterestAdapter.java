/*
 * Shows recommended users as list rows: OnCreateViewHolder makes one InterestItemViewHolder per
 * row, and setData fills in the avatar, nickname, group names, badge and follow button from a
 * RecommendBean. The follow button flips the bean's isfollow_fans flag and icon at once, then
 * calls AttentionUtils.attention with the target user id. Tapping the row body opens
 * UserDetailActivity with the user id under the "id" extra. The isfollow field is shared by every
 * row and is overwritten on each bind and each click, so the bean's own flag is what keeps each
 * row's state.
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
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.test.search.RecommendBean;
import com.vallenia.project.testfollow.AttentionUtils;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;

public class InterestAdapter extends RecyclerArrayAdapter<RecommendBean> {

    /**
     * Scratch value shared by all rows; each bind and click overwrites it, and it is only read
     * right after being set.
     */
    private boolean isfollow;
    /**
     * Context passed in at construction; used for the logged-in user lookup, toasts and starting
     * the detail screen.
     */
    private Context context;

    public InterestAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new InterestItemViewHolder(parent);
    }



    /**
     * Row holder that inflates rvitem_friend once and rebinds its views for whichever bean the
     * adapter passes to setData.
     */
    private class InterestItemViewHolder extends BaseViewHolder<RecommendBean> {


        private ImageView iv_userhead;
        private TextView tv_nickname;
        private ImageView iv_v;
        private TextView tv_category;
        private ImageView attention_iv;
        private FrameLayout fl_content;

        InterestItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.rvitem_friend);
            iv_userhead = $(R.id.iv_userhead);
            tv_nickname = $(R.id.tv_nickname);
            iv_v = $(R.id.iv_v);
            tv_category = $(R.id.tv_category);
            attention_iv = $(R.id.attention_iv);
            fl_content = $(R.id.fl_content);
        }

        @Override
        public void setData( final RecommendBean friend) {
            ImageLoadUtil.setUserHead(friend.getPortrait(), iv_userhead);
            tv_nickname.setText(friend.getNickname());
            // Cleared first so a recycled row does not keep the previous user's groups when this
            // user has none.
            tv_category.setText("");
            // Joins the group names with commas, then drops the trailing comma: ["Design","Art"]
            // builds "Design,Art," and becomes "Design,Art".
            if( friend.getGroups().size()>0){
                StringBuilder cate=new StringBuilder();
                for( String category: friend.getGroups()){
                    cate.append(category).append(",");
                }
                if( cate.length()>0){
                    cate.deleteCharAt(cate.length()-1);
                    tv_category.setText(cate.toString());

                }
            }
            // Hides the follow button on the row of the logged-in user by comparing user ids; when
            // no one is logged in, the button stays visible.
            if( GlobalInfoManager.getUserInfo(context)!=null && TextUtils.equals(GlobalInfoManager.getUserInfo(context).getUserid(), friend.getUserid())){
                attention_iv.setVisibility(View.GONE);
            }else {
                attention_iv.setVisibility(View.VISIBLE);
            }
            // The icon starts from the bean's stored flag, so rebinding after a click shows the
            // state that was set there.
            isfollow = friend.isfollow_fans();
            if (isfollow) {
                attention_iv.setImageResource(R.mipmap.ic_follow_att);
            } else {
                attention_iv.setImageResource(R.mipmap.ic_unfollow_att);
            }

            // iscard 3 shows the personal member badge, 4 shows the organization member badge, and
            // any other value hides the badge, which also resets recycled rows.
            int iscard = friend.getIscard();
            switch (iscard) {
                case 3:
                    iv_v.setVisibility(View.VISIBLE);
                    iv_v.setImageResource(R.mipmap.ic_personal_member);
                    break;
                case 4:
                    iv_v.setVisibility(View.VISIBLE);
                    iv_v.setImageResource(R.mipmap.ic_mechanism_member);
                    break;
                default:
                    iv_v.setVisibility(View.GONE);
                    break;
            }

            // The listener is set again on every bind so that it captures the bean now shown in
            // this row.
            attention_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //登录与未登录验证
                    if (GlobalInfoManager.getUserInfo(InterestItemViewHolder.this.getContext()) == null) {
                        // A user who is not logged in is sent to the login screen, and nothing is
                        // toggled.
                        InterestItemViewHolder.this.getContext().startActivity(new Intent(InterestItemViewHolder.this.getContext(), LoginActivity.class));
                        return;
                    }
                    // The new state is the inverse of the bean's flag, not of the icon; the icon
                    // and the toast change before any server reply.
                    isfollow = !friend.isfollow_fans();
                    if (isfollow) {
                        attention_iv.setImageResource(R.mipmap.ic_follow_att);
                        Toast.makeText(context, "已关注", Toast.LENGTH_SHORT).show();
                    } else {
                        attention_iv.setImageResource(R.mipmap.ic_unfollow_att);
                        Toast.makeText(context, "已取消关注", Toast.LENGTH_SHORT).show();
                    }
                    // The flag is written back to the bean so a later bind of this row draws the
                    // new icon.
                    friend.setIsfollow_fans(isfollow);
                    //关注或者取消关注
                    AttentionUtils.attention(InterestItemViewHolder.this.getContext(), friend.getUserid());
                }
            });
            fl_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the user's detail screen, passing the row's user id as the "id" extra.
                    Intent intent = new Intent(context, UserDetailActivity.class);
                    intent.putExtra("id", friend.getUserid());
                    context.startActivity(intent);
                }
            });
        }
    }
}
