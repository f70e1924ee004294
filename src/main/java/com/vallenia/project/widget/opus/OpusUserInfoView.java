/*
 * Shows the author block under a work: the work's text with spaces, newlines and br tags removed,
 * the author's avatar and nickname, an optional badge, and a tap target that opens the user detail
 * screen with the author's userid. setData first applies this default info, which also makes the
 * view visible. When iscard is "3" it then posts the author id to a painter detail endpoint and,
 * on a matching errorCode, parses the "painter" object with Gson into a DrawerDetail and adds an
 * order-count line. Any other outcome of that request (failure, unexpected code, malformed JSON)
 * re-applies the default info, which hides the extra line again. An empty response body leaves the
 * default info as it is.
 */
package com.vallenia.project.widget.opus;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.DrawerDetail;
import com.vallenia.project.bean.OpusDetail;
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

public class OpusUserInfoView extends FrameLayout {
    private ImageView iv_userhead;
    private ImageView iv_v;
    private LinearLayout ll_user;
    private TextView tv_content;
    private TextView tv_drawer_info;
    private TextView tv_nickname;

    public OpusUserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_opus_userinfo, this);
        this.ll_user = (LinearLayout) findViewById(R.id.ll_user);
        this.iv_userhead = (ImageView) findViewById(R.id.iv_userhead);
        this.tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        this.iv_v = (ImageView) findViewById(R.id.iv_v);
        this.tv_drawer_info = (TextView) findViewById(R.id.tv_drawer_info);
        this.tv_content = (TextView) findViewById(R.id.tv_content);
        setVisibility(View.GONE);
    }

    public void setData(OpusDetail detail) {
        if (detail == null) {
            return;
        }
        // formatStr strips every space, newline, "<br>" and "<br/>", so "a b\n<br>c" is shown as
        // "abc".
        this.tv_content.setText(formatStr(detail.getContent()));
        // Applied before the request so the block is already filled and visible while the painter
        // detail loads.
        setDefaultUserInfo(detail);
        // Only the "3" value triggers the extra request; every other value shows the default info
        // alone.
        if (TextUtils.equals(detail.getIscard(), "3")) {
            getDrawerDetail(detail);
        }
    }

    private void getDrawerDetail(final OpusDetail detail) {
        AsyncHttpClient client = new AsyncHttpClient();
        // The uid header is added only when a logged-in user is known; the request is sent either
        // way.
        if (GlobalInfoManager.getUserInfo(getContext()) != null) {
            client.addHeader("uid", GlobalInfoManager.getUserInfo(getContext()).getUserid());
        }
        RequestParams params = new RequestParams();
        // The author's userid from the work, not the viewer's, is the id being looked up.
        params.put("id", detail.getUserid());
        client.post("http://test-mall.example/app/painter/detail.html", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String content) {
                LogUtil.d(OpusUserInfoView.this.getContext(), "getDrawerDetail", "content=" + content);
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // getString and getJSONObject throw JSONException when the key is absent,
                    // which lands in the catch below and falls back to the default info.
                    if (TextUtils.equals(jsonObject.getString("errorCode"), "000000")) {
                        JSONObject drawerObject = jsonObject.getJSONObject("painter");
                        DrawerDetail drawerDetail = new Gson().fromJson(drawerObject.toString(), DrawerDetail.class);
                        OpusUserInfoView.this.setDrawerInfo(drawerDetail);
                        // Re-set after the drawer info is shown; it opens the same user detail
                        // screen with the author's userid.
                        OpusUserInfoView.this.ll_user.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(OpusUserInfoView.this.getContext(), UserDetailActivity.class);
                                intent.putExtra("id", detail.getUserid());
                                OpusUserInfoView.this.getContext().startActivity(intent);
                            }
                        });
                        return;
                    }
                    // Reached for any errorCode other than the expected one.
                    OpusUserInfoView.this.setDefaultUserInfo(detail);
                } catch (JSONException e) {
                    e.printStackTrace();
                    OpusUserInfoView.this.setDefaultUserInfo(detail);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                OpusUserInfoView.this.setDefaultUserInfo(detail);
            }
        });
    }

    private void setDefaultUserInfo(final OpusDetail detail) {
        if (detail == null) {
            return;
        }
        ImageLoadUtil.setUserHead(detail.getPortrait(), this.iv_userhead);
        this.tv_nickname.setText(detail.getNickname());
        // "3" and "4" each select their own badge image; any other value hides the badge.
        if (TextUtils.equals(detail.getIscard(), "3")) {
            this.iv_v.setImageResource(R.mipmap.ic_personal_member);
            this.iv_v.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(detail.getIscard(), "4")) {
            this.iv_v.setImageResource(R.mipmap.ic_mechanism_member);
            this.iv_v.setVisibility(View.VISIBLE);
        } else {
            this.iv_v.setVisibility(View.GONE);
        }
        // Hiding the drawer line here is what lets a failed or rejected request clear a line left
        // from an earlier successful one.
        this.tv_drawer_info.setVisibility(View.GONE);
        this.ll_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OpusUserInfoView.this.getContext(), UserDetailActivity.class);
                intent.putExtra("id", detail.getUserid());
                OpusUserInfoView.this.getContext().startActivity(intent);
            }
        });
        setVisibility(View.VISIBLE);
    }

    private String formatStr(String content) {
        // Removes every space, not only leading or trailing ones, so words written with spaces
        // between them run together.
        return content.replace(" ", "").replace("\n", "").replace("<br>", "").replace("<br/>", "");
    }

    private void setDrawerInfo(DrawerDetail detail) {
        if (detail == null) {
            return;
        }
        this.tv_drawer_info.setVisibility(View.VISIBLE);
        // With meetNum 5 and aboutNum 2 this shows "画师 / 接单 5 / 约单 2".
        this.tv_drawer_info.setText(TextUtils.concat("画师 / 接单 ", String.valueOf(detail.getMeetNum()), " / 约单 ", String.valueOf(detail.getAboutNum())));
    }
}
