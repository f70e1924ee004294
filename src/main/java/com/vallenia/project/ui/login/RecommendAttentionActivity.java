/*
 * Shows a list of suggested users to follow. The toolbar check icon asks the server for fresh
 * account data and then closes the screen. getFriendList(1) fills the list from the randfollow
 * endpoint, both on first load and on pull-to-refresh. Any later page is answered locally with an
 * empty list after a short delay, with no request sent. submit posts the user id, stores the
 * returned user info in GlobalInfoManager and finishes.
 */
package com.vallenia.project.ui.login;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.adapter.FriendListAdapter;
import com.vallenia.project.base.NeedLoginActivity;
import com.vallenia.project.bean.Friend;
import com.vallenia.project.bean.LoginUserInfoDelegate;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.recyclerview.EasyRecyclerView;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendAttentionActivity extends NeedLoginActivity {
    private EasyRecyclerView rv;
    private FriendListAdapter adapter;
    /**
     * Last page index loaded from the server. It is 0 until the first successful load and 1 after
     * that, because only the index == 1 path sets it. So load-more asks for page + 1 = 2, which
     * getFriendList answers locally.
     */
    private int page;

    @Override
    protected int getContentLayout() {
        return R.layout.layout_list_with_toolbar;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        rv = (EasyRecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FriendListAdapter(this);
        rv.setAdapterWithProgress(adapter);

        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // If load-more fires before any successful load, page is still 0, so this asks for
                // page 1 and goes to the network.
                getFriendList(page + 1);
            }
        });
        adapter.setNoMore(R.layout.loadmore_rv_nomore);
        adapter.setError(R.layout.loadmore_rv_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.resumeMore();
            }
        });
    }

    @Override
    protected void initData() {
        rv.loadFirst(new EasyRecyclerView.FirstUploadListener() {
            @Override
            public void firstUpload() {
                getFriendList(1);
            }
        });
    }

    @Override
    protected void initAction() {
        // Pull-to-refresh reloads page 1, which clears the adapter before adding the new list.
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFriendList(1);
            }
        });
    }

    @Override
    protected void initToolbar() {
        tv_toolbar_tile.setText("推荐关注");
        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The toolbar menu icon becomes a visible check mark that calls submit.
        iv_toolbar_menu.setImageResource(R.mipmap.ic_done_black_24dp);
        iv_toolbar_menu.setVisibility(View.VISIBLE);
        iv_toolbar_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void getFriendList(final int index) {

        // 推荐列表只有一页，加载更多时直接追加空列表
        if (index != 1) {
            // Any page after the first is answered locally. After 500 ms an empty list is appended
            // and refreshing stops, with no request and no change to page.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    List<Friend> l = new ArrayList<>();
                    adapter.addAll(l);
                    rv.setRefreshing(false);
                }
            }, 500);
            return;
        }

        // Adds the Android token header before posting; the randfollow request itself carries no
        // body parameters.
        AsyncHttpClientUtil.addAndroidTokenToHeader(this);
        RequestParams params = new RequestParams();
        AsyncHttpClientUtil.post(this, "https://api.app.example/AndroidApi/additions.php?m=randfollow", params, new ResponseHandler(this, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject result_json) throws JSONException {

                // data is read as a string first so that an empty value is caught before
                // getJSONArray. A missing data key makes get throw JSONException.
                String data = String.valueOf(result_json.get("data"));
                if (TextUtils.isEmpty(data)) {
                    // An empty data value still clears the first page and appends an empty list,
                    // so a refresh that returns no suggestions removes the old rows.
                    if (index == 1)
                        adapter.clear();
                    adapter.addAll(new ArrayList<Friend>());
                    return;
                }
                JSONArray response = result_json.getJSONArray("data");
                Gson gson = new Gson();
                // Gson maps the array to Friend objects through a TypeToken, because a generic
                // List<Friend> type cannot be written as a class literal.
                List<Friend> l = gson.fromJson(response.toString(), new TypeToken<List<Friend>>() {
                }.getType());

                if (index == 1)
                    adapter.clear();
                adapter.addAll(l);
                // page is set only after a successful parse, so a failed first load leaves it
                // unchanged.
                page = index;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                // Only the first page switches the view to its error state; later pages never
                // reach this handler because they make no request.
                if (index == 1) {
                    rv.showError();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops the refresh indicator once the request ends, whether it succeeded or
                // failed.
                rv.setRefreshing(false);
            }
        });

    }

    private void submit() {
        // Without a logged-in user the screen just closes, because the request needs a userid.
        if (GlobalInfoManager.getUserInfo(this) == null) {
            finish();
            return;
        }

        RequestParams params = new RequestParams();
        params.put("userid", GlobalInfoManager.getUserInfo(this).getUserid());
        AsyncHttpClientUtil.post(this, "https://api.app.example/AndroidApi/user.php?m=change", params, new ResponseHandler(this, true, "正在提交...") {
            @Override
            protected void OnSuccessContentParse(JSONObject result_json) throws JSONException {
                // The reply's data object is parsed into LoginUserInfoDelegate and stored through
                // GlobalInfoManager before the screen closes.
                JSONObject data = result_json.getJSONObject("data");
                Gson gson = new Gson();
                LoginUserInfoDelegate loginUserInfoDelegate = gson.fromJson(data.toString(), LoginUserInfoDelegate.class);
                GlobalInfoManager.updateUserInfo(RecommendAttentionActivity.this, loginUserInfoDelegate);
                finish();
            }

            // Overridden with an empty body, so ResponseHandler's own onFinish does not run for
            // this request.
            @Override
            public void onFinish() {
            }
        });
    }

}
