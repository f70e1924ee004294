/*
 * Displays the author of a drawing from a DrawDetail: avatar, nickname, a member badge, a position
 * line and an optional introduction. setData always fills these defaults first and, when iscard is
 * "3", also posts the user id to a painter detail endpoint. On a success code, the response's
 * painter object is parsed into a DrawerDetail and only the position line is replaced with order
 * counts. On an error code, a JSON error or a network failure, the defaults are applied again. The
 * view stays hidden until setDefaultUserInfo runs, and the asynchronous callback writes into the
 * same child views later.
 */
package com.vallenia.project.widget.draw;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.DrawDetail;
import com.vallenia.project.bean.DrawerDetail;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.LogUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DrawUserInfoView extends FrameLayout {
    private FrameLayout fl_user, fl_intro;
    private ImageView iv_userhead, iv_v;
    private TextView tv_nickname, tv_position, tv_intro;

    public DrawUserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_draw_userinfo, this);
        fl_user = (FrameLayout) findViewById(R.id.fl_user);
        iv_userhead = (ImageView) findViewById(R.id.iv_userhead);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        iv_v = (ImageView) findViewById(R.id.iv_v);
        tv_position = (TextView) findViewById(R.id.tv_position);
        fl_intro = (FrameLayout) findViewById(R.id.fl_intro);
        tv_intro = (TextView) findViewById(R.id.tv_intro);
        setVisibility(GONE);
    }

    public void setData(DrawDetail detail) {
        if (detail == null) return;
        setDefaultUserInfo(detail);
        // Defaults are drawn before the request so the card is complete while the request is
        // pending; the request only refines the position text.
        if (TextUtils.equals(detail.getIscard(), "3")) {
            getDrawerDetail(detail);
        }
    }

    private void setDefaultUserInfo(final DrawDetail detail) {
        if (detail == null) return;
        ImageLoadUtil.setUserHead(detail.getPortrait(), iv_userhead);
        tv_nickname.setText(detail.getNickname());
        // Badge choice: "3" and "4" each get their own icon, and any other value hides the badge.
        if (TextUtils.equals(detail.getIscard(), "3")) {
            iv_v.setImageResource(R.mipmap.ic_personal_member);
            iv_v.setVisibility(VISIBLE);
        } else if (TextUtils.equals(detail.getIscard(), "4")) {
            iv_v.setImageResource(R.mipmap.ic_mechanism_member);
            iv_v.setVisibility(VISIBLE);
        } else {
            iv_v.setVisibility(GONE);
        }
        tv_position.setText(detail.getPosition());
        // The intro frame is removed entirely when the text is empty, so no blank box remains.
        if (TextUtils.isEmpty(detail.getUserintroduce())) {
            fl_intro.setVisibility(GONE);
        } else {
            fl_intro.setVisibility(VISIBLE);
            tv_intro.setText(detail.getUserintroduce());
        }
        fl_user.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), UserDetailActivity.class);
                intent.putExtra("id", detail.getUserid());
                getContext().startActivity(intent);
            }
        });
        setVisibility(VISIBLE);
    }

    private void setDrawerInfo(DrawerDetail detail) {
        if (detail == null) return;
        // For meetNum 5 and aboutNum 2 this shows "画师 / 接单 5 / 约单 2", replacing the position set
        // by setDefaultUserInfo.
        tv_position.setText(TextUtils.concat("画师 / 接单 ", String.valueOf(detail.getMeetNum()), " / 约单 ", String.valueOf(detail.getAboutNum())));
    }

    private void getDrawerDetail(final DrawDetail detail) {
        AsyncHttpClient client = new AsyncHttpClient();
        // The uid header is only added when stored user info exists; otherwise the request goes
        // out without it.
        if (GlobalInfoManager.getUserInfo(getContext()) != null)
            client.addHeader("uid", GlobalInfoManager.getUserInfo(getContext()).getUserid());
        RequestParams params = new RequestParams();
        params.put("id", detail.getUserid());
        client.post("http://test-mall.example/shop/painter/detail.html", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                LogUtil.d(getContext(), "getDrawerDetail", "content=" + responseString);
                // An empty body returns early and leaves the defaults already shown.
                if (TextUtils.isEmpty(responseString)) return;
                try {
                    JSONObject userJson = new JSONObject(responseString);
                    // getString and getJSONObject throw JSONException when the key is missing,
                    // which lands in the catch and restores the defaults.
                    String errorCode = userJson.getString("errorCode");
                    if (TextUtils.equals(errorCode, "000000")) {
                        JSONObject drawerJson = userJson.getJSONObject("painter");
                        Gson gson = new Gson();
                        // The painter object is serialized back to a string so Gson can map it
                        // onto DrawerDetail fields.
                        DrawerDetail drawerDetail = gson.fromJson(drawerJson.toString(), DrawerDetail.class);
                        setDrawerInfo(drawerDetail);
                        // Registers again the same navigation to UserDetailActivity with the
                        // detail's user id.
                        fl_user.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getContext(), UserDetailActivity.class);
                                intent.putExtra("id", detail.getUserid());
                                getContext().startActivity(intent);
                            }
                        });
                    } else {
                        setDefaultUserInfo(detail);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    setDefaultUserInfo(detail);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Transport errors and failing status codes fall back to the plain profile, just
                // like a non-success errorCode.
                setDefaultUserInfo(detail);
            }
        });
    }
}
