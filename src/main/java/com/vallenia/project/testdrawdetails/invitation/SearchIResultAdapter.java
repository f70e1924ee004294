/*
 * Binds invitation search results into rows showing an avatar, a nickname, a group label and an
 * invite button. Tapping a row opens the user's detail screen. Tapping the button toggles the
 * invite state on the bean, restyles the button, shows a toast and posts a request to the server.
 * If no user is logged in, it opens the login screen instead. The newsid stored by addAll is sent
 * with every invite request, so addAll must run before the rows are used.
 */
package com.vallenia.project.testdrawdetails.invitation;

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

/**
 * 搜索结果展示
 */

public class SearchIResultAdapter extends RecyclerView.Adapter<SearchIResultAdapter.BasicViewHolder> {
    private Context context;
    private List<InvitationBean> invitationList;
    private String newsid;

    public SearchIResultAdapter(Context context) {
        this.context = context;
        this.invitationList = new ArrayList<>();
    }

    /**
     * The caller's list is used directly rather than copied. No change notification is sent, so
     * the caller sets this adapter on the RecyclerView only after this call.
     */
    public void addAll(String id, List<InvitationBean> list) {
        newsid = id;
        invitationList = list;
    }

    @Override
    public BasicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.adapter_searchi_result, parent, false);
        return new BasicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final BasicViewHolder holder, int position) {
        final InvitationBean invitationBean = invitationList.get(position);
        holder.fl_content.setVisibility(View.VISIBLE);
        ImageLoadUtil.setImageWithWhiteBg(invitationBean.getPortrait(), holder.iv_userhead);
        holder.tv_nickname.setText(invitationBean.getNickname());
        String str = invitationBean.getGroups().toString();
        // Shows the text between the first '[' and the first ']' of the groups' string form. For
        // example, "[A, B]" is shown as "A, B".
        String category = str.substring(str.indexOf("[") + 1, str.indexOf("]"));
        holder.tv_category.setText(category);

        holder.fl_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserDetailActivity.class);
                intent.putExtra("id", invitationBean.getUserid());
                context.startActivity(intent);
            }
        });

        // The button's look comes from the bean's stored flag, so a recycled row shows the correct
        // state for its current item.
        isinvite = invitationBean.isIsinvite();
        if (isinvite) {
            holder.tv_invitation.setText("已邀请");
            holder.tv_invitation.setTextColor(context.getResources().getColor(R.color.colorMoreBg));
            holder.tv_invitation.setBackground(context.getResources().getDrawable(R.mipmap.ic_invitation));
        } else {
            holder.tv_invitation.setText("邀请");
            holder.tv_invitation.setTextColor(context.getResources().getColor(R.color.textColorWhite));
            holder.tv_invitation.setBackground(context.getResources().getDrawable(R.mipmap.ic_un_invitation));
        }
        holder.tv_invitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user who is not logged in is sent to login, and neither the state nor the
                // button changes.
                if (GlobalInfoManager.getUserInfo(context) == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                // The new state is taken from the bean rather than the button text. The bean is
                // then updated so the row binds correctly when it is rebound later.
                isinvite = !invitationBean.isIsinvite();
                if (isinvite) {
                    holder.tv_invitation.setText("已邀请");
                    holder.tv_invitation.setTextColor(context.getResources().getColor(R.color.colorMoreBg));
                    holder.tv_invitation.setBackground(context.getResources().getDrawable(R.mipmap.ic_invitation));
                    Toast.makeText(context, "已邀请", Toast.LENGTH_SHORT).show();
                } else {
                    holder.tv_invitation.setText("邀请");
                    holder.tv_invitation.setTextColor(context.getResources().getColor(R.color.textColorWhite));
                    holder.tv_invitation.setBackground(context.getResources().getDrawable(R.mipmap.ic_un_invitation));
                    Toast.makeText(context, "已取消邀请", Toast.LENGTH_SHORT).show();
                }
                invitationBean.setIsinvite(isinvite);
                // Both inviting and cancelling call the same request, and the request carries no
                // state flag.
                invitation(invitationBean.getUserid());
            }
        });
    }

    private boolean isinvite;

    @Override
    public int getItemCount() {
        return invitationList.size();
    }

    class BasicViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout fl_content;
        private RoundedImageView iv_userhead;
        private TextView tv_nickname;
        private ImageView iv_v;
        private TextView tv_category;
        private TextView tv_invitation;

        public BasicViewHolder(View itemView) {
            super(itemView);
            fl_content = (FrameLayout) itemView.findViewById(R.id.fl_content);
            iv_userhead = (RoundedImageView) itemView.findViewById(R.id.iv_userhead);
            tv_nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            iv_v = (ImageView) itemView.findViewById(R.id.iv_v);
            tv_category = (TextView) itemView.findViewById(R.id.tv_category);
            tv_invitation = (TextView) itemView.findViewById(R.id.tv_invitation);
        }
    }

    private void invitation(String userid) {
        // Returns without sending anything when no user is logged in or the target id is empty.
        if (GlobalInfoManager.getUserInfo(context) == null || TextUtils.isEmpty(userid)) return;
        RequestParams params = new RequestParams();
        params.put("catid", 6);
        params.put("newsid", newsid);
        params.put("tuserid", userid);
        params.put("userid", GlobalInfoManager.getUserInfo(context).getUserid());

        // The token header is added before every post.
        AsyncHttpClientUtil.addAndroidTokenToHeader(context);

        AsyncHttpClientUtil.post(context, "https://api.app-service.example/AndroidApi/other.php?m=comment",
                params, new ResponseHandler(context, false, "") {
                    @Override
                    protected void OnSuccessContentParse(JSONObject content) throws JSONException {
                    }
                });
    }
}
