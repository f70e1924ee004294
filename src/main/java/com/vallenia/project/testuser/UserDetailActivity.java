/*
 * Displays a user's profile page, fetched from the server by the id in the launching intent.
 * getUserDetail posts that id, parses the data object into UserDetails2 with Gson and hands it to
 * the top, common-friend, visitor, draw, opus and bottom-bar views. It then shows the scroll
 * content on success or the error layout on failure. Retrying from the error layout and
 * pull-to-refresh both call getUserDetail again and differ only in whether the loading indicator
 * is shown. Callbacks from the top and bottom views are answered with an authentication prompt or
 * with simple message dialogs.
 */
package com.vallenia.project.testuser;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.test.AuthDialogUtils;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDetailActivity extends BaseActivity {

    /**
     * Tags the authentication prompt started from the chat callback, so onActivityResult can pick
     * out its result.
     */
    private static final int REQUEST_CODE_AUTH = 100;
    private UserTopView2 v_user_top;
    private UserCommonFriendView2 v_common_friend;
    private UserVisitorView2 v_visitor;
    private UserDrawView2 v_draw;
    private UserOpusView2 v_opus;
    private TextView tv_title;
    private NestedScrollView sv;
    private SwipeRefreshLayout srl;
    private FrameLayout error_layout;
    private AuthDialogUtils authDialog;
    private UserBottomBarView v_user_bottombar;

    /**
     * The profile id taken from the intent; every request posts it as userid.
     */
    private String id;
    /**
     * Null until the first parsed response with errorCode 0, and shareClick does nothing while it
     * is null.
     */
    private UserDetails2 detail;

    @Override
    protected void initUi(Bundle savedInstanceState) {
        v_user_top = (UserTopView2) findViewById(R.id.v_user_top);
        v_common_friend = (UserCommonFriendView2) findViewById(R.id.v_common_friend);
        v_visitor = (UserVisitorView2) findViewById(R.id.v_user_visitor);
        v_draw = (UserDrawView2) findViewById(R.id.v_user_draw);
        v_opus = (UserOpusView2) findViewById(R.id.v_user_opus);
        tv_title = (TextView) findViewById(R.id.tv_title);
        sv = (NestedScrollView) findViewById(R.id.sv);
        srl = (SwipeRefreshLayout) findViewById(R.id.srl);
        srl.setColorSchemeResources(R.color.colorAccent);
        error_layout = (FrameLayout) findViewById(R.id.error_layout);
        authDialog = new AuthDialogUtils(this);
        v_user_bottombar = (UserBottomBarView) findViewById(R.id.v_user_bottombar);
        //初始化分享
        ShareSDK.initSDK(this);
    }

    @Override
    protected void initData() {
        id = getIntent().getStringExtra("id");
        // Ids that are empty or four characters or shorter close the screen without any request;
        // for example, "1234" finishes the activity and "12345" loads the profile.
        if (TextUtils.isEmpty(id) || id.length() <= 4) {
            finish();
        } else {
            getUserDetail(true);
            authDialog.getAuthData();
        }
    }

    @Override
    protected void initAction() {
        // Tapping the error layout retries with the loading indicator shown, the same as the first
        // load.
        error_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUserDetail(true);
            }
        });
        //下拉刷新
        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh spinner already shows progress, so getUserDetail(false) skips the
                // loading indicator. onFinish stops the spinner whether the request succeeds or
                // fails.
                srl.setRefreshing(true);
                getUserDetail(false);
            }
        });
        //top view 里面的点击事件
        v_user_top.setOnUserTopViewClickListener(new UserTopView2.OnUserTopViewClickListener() {
            @Override
            public void chatValue() {
                // Answers chatValue with an authentication prompt tagged with REQUEST_CODE_AUTH;
                // its result is handled in onActivityResult.
                authDialog.alertAuthDialog("您尚未认证，认证后才可以聊天，是否去认证？", REQUEST_CODE_AUTH);

            }
        });
        //bottom view
        v_user_bottombar.setOnBottomViewClickListener(new UserBottomBarView.OnBottomViewClickListener() {
            // Each callback only shows a message dialog. websiteValue shows text supplied by the
            // bottom bar, while the other three use fixed messages.
            @Override
            public void introduceValue() {
                new AlertDialog.Builder(UserDetailActivity.this)
                        .setMessage("TA还没有简历！")
                        .show();
            }

            @Override
            public void websiteValue(String value) {
                new AlertDialog.Builder(UserDetailActivity.this)
                        .setMessage(value)
                        .show();
            }

            @Override
            public void recruitValue() {
                new AlertDialog.Builder(UserDetailActivity.this)
                        .setMessage("TA还没有发布招聘信息！")
                        .show();
            }

            @Override
            public void activityValue() {
                new AlertDialog.Builder(UserDetailActivity.this)
                        .setMessage("TA还没有发布活动信息！")
                        .show();
            }
        });
    }

    @Override
    public void backclick(View v) {
        this.finish();
    }

    //分享点击事件
    public void shareClick(View v) {
        if (detail != null) {
            SharePopDialog.shareUser(this, detail);
        }
    }

    /**
     * 获取用户数据信息
     */
    private void getUserDetail(final boolean isShowLoading) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        //网络请求
        RequestParams params = new RequestParams();
        params.put("userid", id);
        // Adds the token header before every post, including retries and refreshes.
        AsyncHttpClientUtil.addAndroidTokenToHeader(this);
        AsyncHttpClientUtil.post(this, "https://api.appserver.example/AndroidApi/mtx_user.php?m=change", params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                // Skipped for pull-to-refresh, although onFinish still calls
                // dismissLoadingIndicator in every case.
                if (isShowLoading) {
                    showLoadingIndicator("用户信息获取中...");
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String errorCode = obj.getString("errorCode");
                    // errorCode is compared as a string. Any value other than "0" leaves the views
                    // and their visibility unchanged, and malformed JSON is only logged by the
                    // catch below.
                    if (TextUtils.equals(errorCode, "0")) {
                        JSONObject dataObj = obj.getJSONObject("data");
                        Gson gson = new Gson();
                        // Overwrites the field on each successful parse, so shareClick and the
                        // bottom bar's new listeners use the latest profile.
                        detail = gson.fromJson(dataObj.toString(), UserDetails2.class);
                        //设置数据
                        if (detail != null) {
                            //设置top view 数据
                            v_user_top.setData(id, detail);
                            //设置共同关注者
                            v_common_friend.setData(detail);
                            //设置最近访问者
                            v_visitor.setData(detail);
                            //设置画币数据
                            v_draw.setData(detail);
                            //设置上传的作品
                            v_opus.setData(detail);
                            //设置标题
                            tv_title.setText(detail.getNickname());
                            //设置底部按钮数据
                            v_user_bottombar.setData(detail);
                        }
                        //显示内容
                        v_user_bottombar.setVisibility(View.VISIBLE);
                        // Content is shown after any errorCode 0 response, even if Gson returned
                        // null; in that case the child views keep their previous data.
                        sv.setVisibility(View.VISIBLE);
                        error_layout.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                //隐藏内容，显示错误布局
                v_user_bottombar.setVisibility(View.GONE);
                // On a network or HTTP failure, the bar and content are hidden and the error
                // layout is shown; tapping that layout retries.
                sv.setVisibility(View.GONE);
                error_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                // Runs after both success and failure, so the loading dialog and the refresh
                // spinner are cleared either way.
                dismissLoadingIndicator();
                srl.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the authentication prompt refreshes the stored user info,
        // and only when someone is logged in.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_AUTH) {
            LoginUserInfo info = GlobalInfoManager.getUserInfo(this);
            if (info != null) {
                authDialog.updateUserInfo(this, info.getUserid());
            }
        }
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_user_detail2;
    }

    @Override
    protected void initToolbar() {

    }
}
