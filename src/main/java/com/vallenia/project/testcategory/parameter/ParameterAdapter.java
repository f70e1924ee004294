/*
 * Binds Draw items into cards for a recycler list. Each card shows the author's avatar and name, a
 * thumbnail, category, view count and title, plus badges chosen from the item's flags. Tapping the
 * follow icon posts a follow request for the author and marks the item as followed, tapping the
 * author row opens the user's profile, and tapping the card opens the draw detail screen.
 * Listeners are set again on every bind, so a reused holder acts on the item it currently shows.
 */
package com.vallenia.project.testcategory.parameter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.Draw;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.recyclerview.adapter.BaseViewHolder;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
import com.loopj.android.http.RequestParams;
import com.makeramen.roundedimageview.RoundedImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class ParameterAdapter extends RecyclerArrayAdapter<Draw> {


    /**
     * This context is used to start activities from the click handlers, to read the logged-in user
     * and to send the follow request.
     */
    private Context context;
    private ParameterItemClickListener itemClickListener;

    public ParameterAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same holder, so all rows use one card layout.
        return new ParameterItemViewHolder(parent);
    }


    private class ParameterItemViewHolder extends BaseViewHolder<Draw> {
        private RoundedImageView iv_userhead = $(R.id.iv_userhead);
        private TextView tv_nickname = $(R.id.tv_nickname);
        private ImageView iv_follow = $(R.id.iv_follow);
        private RoundedImageView iv = $(R.id.background_iv);
        private TextView tv_fication = $(R.id.tv_fication);
        private TextView tv_examine_num = $(R.id.tv_examine_num);
        private TextView tv_title = $(R.id.tv_title);
        private LinearLayout ll_user = $(R.id.ll_user);
        private CardView cv_content = $(R.id.cv_content);
        private ImageView lv_original = $(R.id.lv_original);
        private ImageView iv_v = $(R.id.iv_v);
        private ImageView iv_is_video = $(R.id.iv_is_video);

        ParameterItemViewHolder(ViewGroup parent) {
            super(parent, R.layout.adapter_parameter_item);
        }

        @Override
        public void setData(final Draw draw) {
            ImageLoadUtil.setImageWithWhiteBg(draw.getPortrait(), iv_userhead);
            ImageLoadUtil.setImageWithWhiteBg(draw.getThumb(), iv);
            tv_nickname.setText(draw.getNickname());
            tv_fication.setText(draw.getFication());
            // The count is followed by a fixed suffix, so an examine value of 12 is displayed as
            // 12浏览.
            tv_examine_num.setText(draw.getExamine() + "浏览");
            tv_title.setText(draw.getTitle());

            // TextUtils.equals treats a null flag as unequal, so items without the flag hide the
            // original badge.
            if (TextUtils.equals(draw.getExclusive(), "1")) {
                lv_original.setVisibility(View.VISIBLE);
            } else {
                lv_original.setVisibility(View.GONE);
            }

            // Only the values 3 and 4 show a membership badge, each with its own icon; any other
            // value, including null, hides the badge.
            if (TextUtils.equals(draw.getIscard(), "3")) {
                iv_v.setImageResource(R.mipmap.ic_personal_member);
                iv_v.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(draw.getIscard(), "4")) {
                iv_v.setImageResource(R.mipmap.ic_mechanism_member);
                iv_v.setVisibility(View.VISIBLE);
            } else {
                iv_v.setVisibility(View.GONE);
            }

            // Visibility is set in both branches because holders are reused and would otherwise
            // keep the state left by the previous item.
            if (draw.isvideo()) {
                iv_is_video.setVisibility(View.VISIBLE);
            } else {
                iv_is_video.setVisibility(View.GONE);
            }
            // The value read at bind time only selects the initial icon; the click handler reads
            // the current flag on the Draw instead.
            final boolean isfollow = draw.isIsfollow();
            final String tuserid = draw.getUserid();
            if (isfollow) {
                iv_follow.setImageResource(R.mipmap.ic_already_follow);
            } else {
                iv_follow.setImageResource(R.mipmap.ic_follow);
            }
            iv_follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // read the current state so a second tap does not send the request again
                    if (!draw.isIsfollow()
                            && GlobalInfoManager.getUserInfo(context) != null
                            && !TextUtils.isEmpty(tuserid)) {
                        // The request is sent only when the item is not yet followed, a user is
                        // logged in and the author id is not empty; otherwise the tap does
                        // nothing.
                        RequestParams params = new RequestParams();
                        params.put("userid", GlobalInfoManager.getUserInfo(context).getUserid());
                        params.put("tuserid", tuserid);
                        // The token header is added before the post, so the follow request carries
                        // it.
                        AsyncHttpClientUtil.addAndroidTokenToHeader(context);
                        AsyncHttpClientUtil.post(context, "https://api.example/AndroidApi/other.php?m=follow", params, new ResponseHandler(context, false, "") {
                            @Override
                            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                            }
                        });
                        // The icon and the flag change right after the request is started rather
                        // than in the response handler, whose success callback is empty. Because
                        // the flag is stored on the Draw, binding the same item again later shows
                        // the followed icon.
                        iv_follow.setImageResource(R.mipmap.ic_already_follow);
                        draw.setIsfollow(true);
                    }
                }
            });
            ll_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserDetailActivity.class);
                    // tuserid is passed as it is, so an empty or null author id still opens the
                    // profile screen with that value.
                    intent.putExtra("id", tuserid);
                    context.startActivity(intent);
                }
            });

            cv_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DrawDetailActivity.class);
                    // The card passes the draw's own id, not the author id, which the detail
                    // screen receives under the same extra key.
                    intent.putExtra("id", draw.getId());
                    context.startActivity(intent);
                }
            });
        }

    }

    public void setDrawItemClickListener(ParameterItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Callback type that receives the Draw behind a list item.
     */
    public interface ParameterItemClickListener {
        void itemClick(Draw draw);
    }

}
