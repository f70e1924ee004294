/*
 * Binds InvitationBean users into list rows that show an avatar, nickname, group label, member
 * badge and an invite button. Tapping the button as a logged-in user marks that user invited on
 * screen and in the bean, then posts an invitation request for the item set through setData.
 * Tapping the content area opens the user's profile. The isinvite field is shared by all rows and
 * only carries the state of the row being bound or clicked.
 */
package com.vallenia.project.testdrawdetails.invitation;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.makeramen.roundedimageview.RoundedImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitationAdapter extends RecyclerArrayAdapter<InvitationBean> {

    private Context context;
    private String newsid;
    /**
     * One field for the whole adapter, overwritten on every bind and every click. The lasting
     * per-row state is the bean's own flag.
     */
    private boolean isinvite;

    public InvitationAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Must be called before any invite is sent, because invitation reads newsid for its request.
     */
    public void setData(String newsid) {
        this.newsid = newsid;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new InvitationViewHolder(parent);
    }

    private class InvitationViewHolder extends BaseViewHolder<InvitationBean> {

        private RoundedImageView iv_userhead;
        private TextView tv_nickname, tv_category, tv_invitation;
        private FrameLayout fl_content;
        private ImageView iv_v;
        private LinearLayout layout_invitation;

        InvitationViewHolder(ViewGroup parent) {
            super(parent, R.layout.adapter_invitation_item);
            iv_userhead = $(R.id.iv_userhead);
            tv_nickname = $(R.id.tv_nickname);
            tv_category = $(R.id.tv_category);
            tv_invitation = $(R.id.tv_invitation);
            fl_content = $(R.id.fl_content);
            iv_v = $(R.id.iv_v);
            layout_invitation = $(R.id.layout_invitation);
        }

        @Override
        public void setData(final InvitationBean user) {
            ImageLoadUtil.setImageWithWhiteBg(user.getPortrait(), iv_userhead);
            tv_nickname.setText(user.getNickname());
            // Takes the text between the first "[" and the first "]" of the groups' string form.
            // For example, a list printing as [painter, teacher] yields "painter, teacher". The
            // method expects brackets to be present, as Java collections print them.
            String s = user.getGroups().toString();
            String category = s.substring(s.indexOf("[") + 1, s.indexOf("]"));
            tv_category.setText(category);
            String iscard = user.getIscard();
            // "3" shows the personal-member badge and "4" the institution badge. Any other value,
            // null included since TextUtils.equals accepts null, hides it.
            if (TextUtils.equals(iscard, "3")) {
                iv_v.setImageResource(R.mipmap.ic_personal_member);
                iv_v.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(iscard, "4")) {
                iv_v.setImageResource(R.mipmap.ic_mechanism_member);
                iv_v.setVisibility(View.VISIBLE);
            } else {
                iv_v.setVisibility(View.GONE);
            }
            isinvite = user.isIsinvite();
            // Both branches set text, colour and background, so a recycled row never keeps the
            // look of the user it showed before.
            if (isinvite) {
                tv_invitation.setText("已邀请");
                tv_invitation.setTextColor(context.getResources().getColor(R.color.colorMoreBg));
                tv_invitation.setBackground(context.getResources().getDrawable(R.mipmap.ic_invitation));
            } else {
                tv_invitation.setText("邀请");
                tv_invitation.setTextColor(context.getResources().getColor(R.color.textColorWhite));
                tv_invitation.setBackground(context.getResources().getDrawable(R.mipmap.ic_un_invitation));
            }
            layout_invitation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a logged-in user the tap only opens the login screen and leaves the
                    // row unchanged.
                    if (GlobalInfoManager.getUserInfo(context)==null) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    } else {
                        // Negating the bean's flag makes inviting one-way. For example, a bean
                        // with false becomes true, which updates the row, sets the bean and sends
                        // the request. A bean already true gives false, which only shows a toast.
                        isinvite = !user.isIsinvite();
                        if (isinvite) {
                            tv_invitation.setText("已邀请");
                            tv_invitation.setTextColor(context.getResources().getColor(R.color.colorMoreBg));
                            tv_invitation.setBackground(context.getResources().getDrawable(R.mipmap.ic_invitation));
                            Toast.makeText(context, "已邀请", Toast.LENGTH_SHORT).show();
                            // Saving the flag in the bean lets the row show the invited state
                            // again after it is rebound on scroll.
                            user.setIsinvite(isinvite);
                            invitation(user.getUserid());
                        } else {
                            Toast.makeText(context, "您已经邀请了", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            // Opens the profile of this row's user by userid.
            fl_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserDetailActivity.class);
                    intent.putExtra("id", user.getUserid());
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * 邀请请求
     */
    private void invitation(String tuserid) {
        // Checks the login again and skips an empty target id before building the request. The row
        // and bean are updated before this call, and the empty success handler ignores the reply,
        // so the row stays marked invited whatever the server answers.
        if(GlobalInfoManager.getUserInfo(context)==null){
            return;
        }
        if (TextUtils.isEmpty(tuserid)) return;
        RequestParams params = new RequestParams();
        // catid 6 is the same category the list request in InvitationFragment sends.
        params.put("catid", 6);
        params.put("newsid", newsid);
        params.put("tuserid", tuserid);
        params.put("userid", GlobalInfoManager.getUserInfo(context).getUserid());
        // The token header is added before each post so the request carries the current login.
        AsyncHttpClientUtil.addAndroidTokenToHeader(context);
        AsyncHttpClientUtil.post(context, "https://api.gallery.example/AndroidApi/other.php?m=comment", params, new ResponseHandler(context, false,"") {
            @Override
            protected void OnSuccessContentParse(JSONObject jsonObject) throws JSONException {
            }
        });
    }
}
