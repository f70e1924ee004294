/*
 * Builds one row of the weekly list from a WeekBookBean. The constructor inflates the layout and
 * looks up the child views, after which setData binds the text, images and badges. setData also
 * appends one WeekBookPortraitItem per zambia_list entry and wires three click targets. The follow
 * icon flips a follow flag that is shared between setData and its click listener, and it then
 * posts a follow request through attention(). Tapping the user row opens UserDetailActivity, and
 * tapping the content area opens DrawDetailActivity.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenia.project.R;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.ResponseHandler;
import com.loopj.android.http.RequestParams;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WeekBookItemView extends FrameLayout {
    private Context context;
    private RoundedImageView headIv;
    private TextView nicknameTv;
    private RoundedImageView followIv;
    private RoundedImageView backgroundIv;
    private TextView materialTv;
    private TextView titleTv;
    private TextView fabulousTv;
    private ImageView isVideoIv;
    private LinearLayout ll_container;
    private LinearLayout ll_user;
    private ImageView lineIv;
    private TextView browse_tv;
    private ImageView lv_original;
    private LinearLayout ll_issell;
    private ImageView buyIv;
    private TextView buyTv;

    /**
     * The context is stored before init() runs, because inflation and the click handlers later use
     * it.
     */
    public WeekBookItemView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * The layout is inflated with this view as its root, so its contents become children of this
     * FrameLayout. initView() has to come afterwards because findViewById only searches that
     * inflated tree.
     */
    public void init() {
        LayoutInflater.from(context).inflate(R.layout.layout_weekbook_item, this);
        initView();
    }

    /**
     * ll_content and iv_v are declared further down the class, but they are looked up here along
     * with the rest.
     */
    private void initView() {
        headIv = findViewById(R.id.head_iv);
        nicknameTv = findViewById(R.id.nickname_tv);
        followIv = findViewById(R.id.follow_iv);
        backgroundIv = findViewById(R.id.background_iv);
        materialTv = findViewById(R.id.material_tv);
        browse_tv = findViewById(R.id.browse_tv);
        titleTv = findViewById(R.id.title_tv);
        fabulousTv = findViewById(R.id.fabulous_tv);
        ll_container = findViewById(R.id.ll_container);
        ll_issell = findViewById(R.id.ll_issell);
        buyTv = findViewById(R.id.buy_tv);
        lv_original = findViewById(R.id.lv_original);
        isVideoIv = findViewById(R.id.isvideo_iv);
        lineIv = findViewById(R.id.line_iv);
        buyIv = findViewById(R.id.buy_iv);
        ll_user = findViewById(R.id.ll_user);
        ll_content = findViewById(R.id.ll_content);
        iv_v = findViewById(R.id.iv_v);
    }

    public void setData(final WeekBookBean weekBook, boolean isFirst) {
        // isFirst hides the separator line. WeekBookView passes true only for index 0.
        if (isFirst) {
            lineIv.setVisibility(GONE);
        } else {
            lineIv.setVisibility(VISIBLE);
        }
        // A null bean returns only after the separator visibility has been set, so every other
        // view keeps its inflated state.
        if (weekBook == null) return;
        ImageLoadUtil.setImageWithWhiteBg(weekBook.getPortrait(), headIv);
        nicknameTv.setText(weekBook.getNickname());
        switch (weekBook.getIscard()) {
            case 3:
                iv_v.setImageResource(R.mipmap.ic_personal_member);
                break;
            case 4:
                iv_v.setImageResource(R.mipmap.ic_mechanism_member);
                break;
        }
        ImageLoadUtil.setImageWithWhiteBg(weekBook.getThumb(), backgroundIv);
        titleTv.setText(weekBook.getTitle());
        materialTv.setText(weekBook.getFication());
        // String concatenation appends a fixed suffix. For example, an examine value of "12" is
        // displayed as "12" followed by that suffix.
        browse_tv.setText(weekBook.getExamine() + "浏览");
        fabulousTv.setText(weekBook.getZambia() + "次赞");
        // Each avatar is appended with addView and nothing is removed first. WeekBookView creates
        // a fresh item view for every bean, so each container starts empty.
        List<WeekBookBean.ZambiaListBean> zambia_list = weekBook.getZambia_list();
        for (int i = 0; i < zambia_list.size(); i++) {
            WeekBookPortraitItem item = new WeekBookPortraitItem(getContext());
            item.setData(zambia_list.get(i));
            ll_container.addView(item);
        }
        // The field keeps the current state so the click listener below can read it and overwrite
        // it.
        isfollow = weekBook.isIsfollow();
        if ((isfollow)) {
            followIv.setImageResource(R.mipmap.ic_already_follow);
        } else {
            followIv.setImageResource(R.mipmap.ic_follow);
        }
        weekBook.getUserid();
        // With no logged-in user, the click only opens LoginActivity and nothing changes. With a
        // user, it negates the bean's flag (false becomes true, for example), updates the icon,
        // shows a toast and stores the new value in the bean. It then calls attention(), so the
        // icon changes before any server reply arrives.
        followIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GlobalInfoManager.getUserInfo(getContext()) == null) {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                } else {
                    isfollow = !weekBook.isIsfollow();
                    if (isfollow) {
                        followIv.setImageResource(R.mipmap.ic_already_follow);
                        Toast.makeText(context, "已关注", Toast.LENGTH_SHORT).show();
                    } else {
                        followIv.setImageResource(R.mipmap.ic_follow);
                        Toast.makeText(context, "已取消关注", Toast.LENGTH_SHORT).show();
                    }
                    weekBook.setIsfollow(isfollow);
                    attention(weekBook.getUserid());
                }
            }
        });
        // Only the exact string "0" hides the lv_original badge.
        if (weekBook.getExclusive().equals("0")) {
            lv_original.setVisibility(GONE);
        } else {
            lv_original.setVisibility(VISIBLE);
        }
        if (weekBook.isIsvideo()) {
            isVideoIv.setVisibility(VISIBLE);
        } else {
            isVideoIv.setVisibility(GONE);
        }
        // Both listeners put their value under the same extra key "id". The user row sends the
        // author's userid, while the content area sends the entry's own id.
        ll_user.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, UserDetailActivity.class);
                intent.putExtra("id", weekBook.getUserid());
                context.startActivity(intent);
            }
        });
        ll_content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DrawDetailActivity.class);
                intent.putExtra("id", weekBook.getId());
                context.startActivity(intent);
            }
        });
    }

    /**
     * The follow state is shared between setData and the follow click listener.
     */
    private boolean isfollow;
    private RelativeLayout ll_content;
    private ImageView iv_v;

    /**
     * No request is sent when nobody is logged in or the target userid is empty. Otherwise,
     * "userid" is set to the logged-in user and "tuserid" to the followed user, and the token
     * header is added before posting. The success callback is empty, so the reply does not change
     * the UI.
     */
    private void attention(String userid) {
        if (GlobalInfoManager.getUserInfo(getContext()) == null || TextUtils.isEmpty(userid)) {
            return;
        }
        RequestParams requestParams = new RequestParams();
        requestParams.put("userid", GlobalInfoManager.getUserInfo(getContext()).getUserid());
        requestParams.put("tuserid", userid);
        AsyncHttpClientUtil.addAndroidTokenToHeader(getContext());
        AsyncHttpClientUtil.post(getContext(), "https://api.gallery.example/AndroidApi/other.php?m=follow", requestParams, new ResponseHandler(getContext(), false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
            }
        });
    }
}
