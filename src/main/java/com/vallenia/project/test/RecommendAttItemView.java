/*
 * Renders one recommended user as a row with a portrait, nickname, group text, a member badge
 * chosen from the iscard value, and a follow toggle. Tapping the toggle flips the bean's follow
 * flag, changes the icon, shows a toast and posts a follow request. Tapping the row opens
 * UserDetailActivity for that user. The click listeners hold the bean, so the toggle state lives
 * in the bean and not only in this view.
 */
package com.vallenia.project.test;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenia.project.R;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.test.search.RecommendBean;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.ResponseHandler;
import com.loopj.android.http.RequestParams;
import com.makeramen.roundedimageview.RoundedImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendAttItemView extends FrameLayout {
    private Context context;
    private RoundedImageView userheadIv;
    private TextView nicknameTv;
    private TextView categoryTv;
    private ImageView attentionIv;
    private boolean isfollowFans;
    private LinearLayout ll_content;
    private ImageView   ivV;

    public RecommendAttItemView(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    public void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_recommatt_item, this);
        ll_content = (LinearLayout)findViewById(R.id.ll_content);
        userheadIv = (RoundedImageView) findViewById(R.id.userhead_iv);
        nicknameTv = (TextView) findViewById(R.id.nickname_tv);
        categoryTv = (TextView) findViewById(R.id.category_tv);
        attentionIv = (ImageView) findViewById(R.id.attention_iv);
        ivV = (ImageView)findViewById(R.id.iv_v);
    }

    public void setData(final RecommendBean recommendBean) {
        if (recommendBean == null ) {
            return;
        }

        // Takes the text between the first "[" and the first "]" of the groups' string form; for
        // example, "[art, design]" becomes "art, design". A string that lacks either bracket makes
        // substring throw.
        String str = recommendBean.getGroups().toString();
        String category = str.substring(str.indexOf("[") + 1, str.indexOf("]"));
        ImageLoadUtil.setImageWithWhiteBg(recommendBean.getPortrait(), userheadIv);
        nicknameTv.setText(recommendBean.getNickname());
        categoryTv.setText(category);
        int iscard = recommendBean.getIscard();
        // Only 3 and 4 show a badge, each with its own icon. Any other value hides the badge,
        // which also clears one left from an earlier bind.
        if (iscard == 3) {
            ivV.setImageResource(R.mipmap.ic_personal_member);
            ivV.setVisibility(View.VISIBLE);
        } else if (iscard == 4) {
            ivV.setImageResource(R.mipmap.ic_mechanism_member);
            ivV.setVisibility(View.VISIBLE);
        } else {
            ivV.setVisibility(View.GONE);
        }

        // The icon starts from the flag stored in the bean.
        isfollowFans = recommendBean.isfollow_fans();
        if(!isfollowFans){
            attentionIv.setImageResource(R.mipmap.ic_unconcerned);
        }else{
            attentionIv.setImageResource(R.mipmap.ic_concerned);
        }
        attentionIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out tap goes to login and leaves the flag and icon untouched.
                if(GlobalInfoManager.getUserInfo(getContext())==null){
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                    return;
                }

                // Negates the bean's flag rather than this field, so the bean stays the reference
                // value. The icon and toast change before the request is sent, without waiting for
                // a reply.
                isfollowFans = !recommendBean.isfollow_fans();
                if (isfollowFans) {
                    attentionIv.setImageResource(R.mipmap.ic_concerned);
                    Toast.makeText(context, "已关注", Toast.LENGTH_SHORT).show();
                } else {
                    attentionIv.setImageResource(R.mipmap.ic_unconcerned);
                    Toast.makeText(context, "已取消关注", Toast.LENGTH_SHORT).show();
                }
                recommendBean.setIsfollow_fans(isfollowFans);
                // The same endpoint and parameters are used whatever the new flag is.
                attention(recommendBean.getUserid());
            }

        });
        ll_content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserDetailActivity.class);
                intent.putExtra("id", recommendBean.getUserid());
                context.startActivity(intent);
            }
        });
    }

    private void attention(String id) {
        // Returns without sending anything when no one is logged in or the target id is empty; by
        // then the icon has already changed.
        if(GlobalInfoManager.getUserInfo(getContext())==null){
            return;
        } else if(TextUtils.isEmpty(id)){
            return;
        }
        RequestParams requestParams = new RequestParams();
        // userid carries the current user's id, and tuserid carries the id passed in.
        requestParams.put("userid", GlobalInfoManager.getUserInfo(getContext()).getUserid());
        requestParams.put("tuserid", id);
        // The token header is added before each post.
        AsyncHttpClientUtil.addAndroidTokenToHeader(getContext());
        AsyncHttpClientUtil.post(getContext(), "https://service.example/AndroidApi/other.php?m=follow", requestParams, new ResponseHandler(getContext(), false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject result) throws JSONException {
            }
        });
    }


}
