/*
 * Shows a draw author's header (portrait, nickname, member badge, categories, follow button) above
 * a row of users who liked the draw and a like toggle. setData binds the header through initUser,
 * fills a non-scrolling horizontal list from the detail's likers and lets initCount decide the
 * overflow tile. The like and follow taps update the icons and local state first and then post to
 * the server. The success of a follow request can open a recommendation screen, based on the
 * isRecommendAtt field as it stands when the response arrives.
 */
package com.vallenia.project.testdrawdetails.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenia.project.R;
import com.vallenia.project.bean.DrawDetail;
import com.vallenia.project.bean.LikeUser;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testdrawdetails.DrawZanViewAdapter;
import com.vallenia.project.testdrawdetails.recommatt.DrawRecommAttActivity;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.ui.draw.DrawLikeListActivity;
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

public class DrawUserZanView extends FrameLayout {
    private RecyclerView rv;
    private ImageView iv_zan;
    private TextView tv_nickName;
    private TextView tv_category;
    private RoundedImageView iv_portrait;
    private LinearLayout ll_zan;
    private DrawZanViewAdapter adapter;
    private RoundedImageView iv_more;
    private RelativeLayout layout_more;
    private TextView tv_more;
    private Context context;
    private String id;
    /**
     * Likers shown in the row. It starts empty and is replaced in setData by the detail's list,
     * which the like toggle then edits in place.
     */
    private List<LikeUser> zambialist;
    private LinearLayout ll_user;
    private RoundedImageView iv_follow;
    /**
     * Follow state after the last tap; isRecommendAtt mirrors it and is read by the follow
     * request's success callback.
     */
    private boolean isfollow;
    private ImageView iv_v;
    private boolean isRecommendAtt;
    private boolean iszambia;

    public DrawUserZanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        zambialist = new ArrayList<>();
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_draw_user_zan,this);
        rv = ((RecyclerView) findViewById(R.id.rv));
        iv_zan = ((ImageView) findViewById(R.id.iv_zan));
        tv_nickName = ((TextView) findViewById(R.id.tv_nickname));
        tv_category = ((TextView) findViewById(R.id.tv_category));
        iv_follow = ((RoundedImageView) findViewById(R.id.iv_follow));
        iv_portrait = ((RoundedImageView) findViewById(R.id.iv_portrait));
        ll_zan = ((LinearLayout) findViewById(R.id.ll_zan));
        ll_user = ((LinearLayout) findViewById(R.id.ll_user));
        layout_more = ((RelativeLayout) findViewById(R.id.layout_more));
        iv_more = ((RoundedImageView) findViewById(R.id.iv_more));
        tv_more = ((TextView) findViewById(R.id.tv_more));
        iv_v = ((ImageView) findViewById(R.id.iv_v));
    }

    /**
     * The detail must be non-null, since getId is called on it directly. Each call builds a new
     * adapter and layout manager and re-registers every listener against this detail.
     */
    public void setData(final DrawDetail detail) {
        id = detail.getId();
        initUser(detail);

        adapter = new DrawZanViewAdapter(context);
        // Horizontal scrolling is disabled, so the row shows only the likers that fit; the tile
        // from initCount stands in for the rest.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false){
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };

        zambialist = detail.getZambialist();
        initCount(detail, zambialist);
        adapter.clear();
        // The adapter receives the total like count from getZambia() together with the liker list.
        adapter.addAll(detail.getZambia(),zambialist);
        adapter.notifyDataSetChanged();
        rv.setLayoutManager(linearLayoutManager);
        rv.setAdapter(adapter);

        iszambia = detail.iszambia();
        if (iszambia) {
            iv_zan.setImageResource(R.mipmap.ic_zan);
        }else {
            iv_zan.setImageResource(R.mipmap.ic_unzan);
        }

        iv_zan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Liking requires a login. The detail flag, icon, list and tile are all updated
                // locally before like sends the request.
                LoginUserInfo user = GlobalInfoManager.getUserInfo(getContext());
                if (user == null) {
                    getContext().startActivity(new Intent(getContext(),LoginActivity.class));
                    return;
                }
                detail.setIszambia(!detail.iszambia());

                if (detail.iszambia()) {
                    iv_zan.setImageResource(R.mipmap.ic_zan);
                    // The current user is inserted at index 0, so they appear first in the row.
                    zambialist.add(0,new LikeUser(user.getUserid(),user.getNickname(),user.getPortrait(),user.getIscard()));
                    initCount(detail,zambialist);
                    adapter.addAll(detail.getZambia(),zambialist);
                    adapter.notifyDataSetChanged();
                }else {
                    iv_zan.setImageResource(R.mipmap.ic_unzan);
                    // Removes every entry with the current user's id. The i-- after each removal
                    // re-checks the index the next item shifted into. For example, in [A, me, me,
                    // B], removing index 1 moves the second "me" to index 1, and the loop tests
                    // index 1 again.
                    for (int i = 0; i < zambialist.size(); i++) {
                        if (zambialist.get(i).getUserid().equals(user.getUserid())) {
                            zambialist.remove(i);
                            i--;
                        }
                    }
                    initCount(detail,zambialist);
                    adapter.addAll(detail.getZambia(),zambialist);
                    adapter.notifyDataSetChanged();
                }
                like(detail);
            }
        });
    }

    /**
     * Chooses the overflow tile from the list size. Exactly 7 likers: the tile shows the 7th
     * liker's portrait (index 6) with no count. More than 7, e.g. 12: the tile shows a background
     * image and the total from getZambia(). Fewer than 7: the tile is hidden.
     */
    private void initCount(final DrawDetail detail, List<LikeUser> zambialist) {
        if (zambialist.size() == 7) {
            layout_more.setVisibility(VISIBLE);
            ImageLoadUtil.setImageWithWhiteBg(zambialist.get(6).getPortrait(), iv_more);
            tv_more.setVisibility(GONE);
        } else if(zambialist.size()>7){
            layout_more.setVisibility(VISIBLE);
            iv_more.setImageResource(R.mipmap.ic_zannumbg);
            tv_more.setVisibility(VISIBLE);
            tv_more.setText(detail.getZambia());
        }else {
            layout_more.setVisibility(GONE);
        }

        // Registered on every call; it opens the full like list with the draw id, the owner id and
        // the title.
        layout_more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), DrawLikeListActivity.class);
                intent.putExtra("drawId",detail.getId());
                intent.putExtra("userId",detail.getUserid());
                intent.putExtra("drawTitle",detail.getTitle());
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * Posts the current user id, the owner id as tuserid, catid 6 and the draw id as newsid. The
     * success callback does nothing, so the state set in the click handler is what remains on
     * screen.
     */
    private void like(final DrawDetail detail) {
        RequestParams params = new RequestParams();
        params.put("userid", GlobalInfoManager.getUserInfo(getContext()).getUserid());
        params.put("tuserid", detail.getUserid());
        params.put("catid", 6);
        params.put("newsid", detail.getId());
        AsyncHttpClientUtil.addAndroidTokenToHeader(getContext());
        AsyncHttpClientUtil.post(getContext(), "https://api.gallery.example/AndroidApi/other.php?m=zambia", params,new ResponseHandler(getContext(),false,""){
            @Override
            protected void OnSuccessContentParse(JSONObject content) throws JSONException {

            }
        });
    }

    private void initUser(final DrawDetail detail) {

        ImageLoadUtil.setImageWithWhiteBg(detail.getPortrait(),iv_portrait);
        tv_nickName.setText(detail.getNickname());
        String iscard = detail.getIscard();
        // iscard "3" and "4" each select a member badge; any other value hides the badge.
        if (TextUtils.equals(iscard, "3")) {
            iv_v.setVisibility(VISIBLE);
            iv_v.setImageResource(R.mipmap.ic_personal_member);
        }else if (TextUtils.equals(iscard, "4")) {
            iv_v.setImageResource(R.mipmap.ic_mechanism_member);
            iv_v.setVisibility(VISIBLE);
        }else {
            iv_v.setVisibility(GONE);
        }
        String allCategory = detail.getGroups().toString();
        // Takes the text between the first "[" and the first "]" of the groups' string form; a
        // list that prints as "[a, b]" gives the label "a, b".
        String category = allCategory.substring(allCategory.indexOf("[")+1, allCategory.indexOf("]"));
        tv_category.setText(category);
        isfollow = detail.isfollow();

        if (isfollow) {
            iv_follow.setImageResource(R.mipmap.ic_already_follow);
        }else {
            iv_follow.setImageResource(R.mipmap.ic_follow);
        }
        isRecommendAtt = isfollow;
        detail.getUserid();
        iv_follow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GlobalInfoManager.getUserInfo(getContext()) == null) {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                    return;
                }
                // The new state is the inverse of detail.isfollow(), and it is written back to the
                // detail so the next tap toggles again. The icon and toast change before the
                // request is sent.
                isfollow = !detail.isfollow();
                if (isfollow) {
                    iv_follow.setImageResource(R.mipmap.ic_already_follow);
                    Toast.makeText(context, "已关注", Toast.LENGTH_SHORT).show();
                    isRecommendAtt = true;
                }else {
                    iv_follow.setImageResource(R.mipmap.ic_follow);
                    Toast.makeText(context, "已取消关注", Toast.LENGTH_SHORT).show();
                    isRecommendAtt = false;
                }
                detail.setIsfollow(isfollow);
                attention(getContext(),detail.getUserid());
            }
        });

        ll_user.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserDetailActivity.class);
                intent.putExtra("id", detail.getUserid());
                context.startActivity(intent);
            }
        });
    }

    private void attention(final Context context, final String tuserid) {
        // Sends nothing when no user is logged in or the target id is empty.
        if (GlobalInfoManager.getUserInfo(context) == null || TextUtils.isEmpty(tuserid)) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("userid", GlobalInfoManager.getUserInfo(context).getUserid());
        params.put("tuserid", tuserid);
        AsyncHttpClientUtil.addAndroidTokenToHeader(context);
        AsyncHttpClientUtil.post(context, "https://api.gallery.example/AndroidApi/other.php?m=follow", params, new ResponseHandler(context, false, "") {

            @Override
            protected void OnSuccessContentParse(JSONObject content) throws JSONException {
                // isRecommendAtt is read when the response arrives, so it reflects the latest tap.
                // A follow opens the recommendation screen for the followed user, and an unfollow
                // opens nothing.
                if (isRecommendAtt) {
                    Intent intent = new Intent(context, DrawRecommAttActivity.class);
                    intent.putExtra("id",tuserid);
                    context.startActivity(intent);
                }
            }
        });
    }
}
