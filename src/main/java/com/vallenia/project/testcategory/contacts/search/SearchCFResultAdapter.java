/*
 * Adapter for user search results: each row shows the avatar, nickname and groups, plus a follow
 * button and a tap area that opens UserDetailActivity. The follow button flips the row's
 * SearchResultUser flag and icon at once, then the private attention method posts a follow request
 * with the logged-in user's id and the target id, ignoring the reply. Rows for the logged-in user
 * hide the follow button. Data arrives through addAll, which replaces the list reference.
 */
package com.vallenia.project.testcategory.contacts.search;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenia.project.R;
import com.vallenia.project.bean.SearchResultUser;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.ResponseHandler;
import com.loopj.android.http.RequestParams;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchCFResultAdapter extends RecyclerView.Adapter<SearchCFResultAdapter.BasicViewHolder> {
    private Context context;
    private List<SearchResultUser> list;
    /**
     * Shared by every row; each bind and click overwrites it before reading it.
     */
    private boolean isfollow;

    SearchCFResultAdapter(Context context) {
        this.context = context;
        this.list = new ArrayList<>();
    }

    /**
     * Swaps in the caller's list without notifying observers, so it has to run before the adapter
     * is attached, as SearchContactsFResultView does.
     */
    public void addAll(List<SearchResultUser> list) {
        this.list = list;
    }

    @Override
    public BasicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BasicViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_search_cf_result, parent, false));
    }

    @Override
    public void onBindViewHolder(final BasicViewHolder holder, int position) {
        final SearchResultUser searchResultUser = list.get(position);
        ImageLoadUtil.setImageWithWhiteBg(searchResultUser.getPortrait(),holder.iv_userhead);
        holder.tv_nickname.setText(searchResultUser.getNickname());
        String iscard = searchResultUser.getIscard();
        // iscard must be a numeric string, or Integer.parseInt throws NumberFormatException.
        int icard = Integer.parseInt(iscard);
        String groups = searchResultUser.getGroups().toString();
        // Keeps the text between the first '[' and the first ']' of the groups' string form, so
        // "[Design, Art]" becomes "Design, Art". A ']' must be present, or substring throws.
        String category = groups.substring(groups.indexOf("[") + 1, groups.indexOf("]"));
        holder.tv_category.setText(category);
        // The icon starts from the bean's flag, so a row that was toggled and then rebound keeps
        // its new icon.
        isfollow = searchResultUser.isfollow();
        if (isfollow) {
            holder.iv_attention.setImageResource(R.mipmap.ic_follow_att);
        } else {
            holder.iv_attention.setImageResource(R.mipmap.ic_unfollow_att);
        }
        // Hides the follow button on the logged-in user's own row; when no one is logged in, the
        // button stays visible.
        if( GlobalInfoManager.getUserInfo(context)!=null && TextUtils.equals(GlobalInfoManager.getUserInfo(context).getUserid(),searchResultUser.getUserid())){
            holder.iv_attention.setVisibility(View.GONE);
        }else{
            holder.iv_attention.setVisibility(View.VISIBLE);
        }
        holder.iv_attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //登录与未登录验证
                if (GlobalInfoManager.getUserInfo(context)==null) {
                    // A user who is not logged in is sent to the login screen, and nothing is
                    // toggled.
                    context.startActivity(new Intent(context, LoginActivity.class));return;
                }
                // The new state is the inverse of the bean's flag; the icon and the toast change
                // before the request is sent.
                isfollow = !searchResultUser.isfollow();
                if (isfollow) {
                    holder.iv_attention.setImageResource(R.mipmap.ic_follow_att);
                    Toast.makeText(context, "已关注", Toast.LENGTH_SHORT).show();
                } else {
                    holder.iv_attention.setImageResource(R.mipmap.ic_unfollow_att);
                    Toast.makeText(context, "已取消关注", Toast.LENGTH_SHORT).show();
                }
                // Saves the new state on the bean before the request, so rebinding shows it
                // whatever the server replies.
                searchResultUser.setIsfollow(isfollow);
                attention(searchResultUser.getUserid());
            }
        });
        holder.fl_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserDetailActivity.class);
                intent.putExtra("id", searchResultUser.getUserid());
                context.startActivity(intent);
            }
        });
    }

    private void attention(String userid) {
        // Does nothing when no one is logged in or the target id is empty.
        if (GlobalInfoManager.getUserInfo(context) == null || TextUtils.isEmpty(userid)) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("userid", GlobalInfoManager.getUserInfo(context).getUserid());
        params.put("tuserid", userid);
        // The token header is added before the post so that this request carries it.
        AsyncHttpClientUtil.addAndroidTokenToHeader(context);
        AsyncHttpClientUtil.post(context, "https://api.sample-host.example/AndroidApi/other.php?m=follow", params, new ResponseHandler(context, false, "") {

            @Override
            protected void OnSuccessContentParse(JSONObject content) throws JSONException {
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches each row's views once per inflated item so binding does not look them up again.
     */
    public class BasicViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout fl_content;
        private RoundedImageView iv_userhead;
        private TextView tv_nickname;
        private ImageView iv_v;
        private TextView tv_category;
        private ImageView iv_attention;

        public BasicViewHolder(View itemView) {
            super(itemView);
            fl_content = (FrameLayout) itemView.findViewById(R.id.fl_content);
            iv_userhead = ((RoundedImageView) itemView.findViewById(R.id.iv_userhead));
            tv_nickname = ((TextView) itemView.findViewById(R.id.tv_nickname));
            iv_v = ((ImageView) itemView.findViewById(R.id.iv_v));
            tv_category = ((TextView) itemView.findViewById(R.id.tv_category));
            iv_attention = ((ImageView) itemView.findViewById(R.id.iv_attention));
        }
    }

}
