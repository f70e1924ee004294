/*
 * Shows a single, unpaged list of users fetched from a URL given by the launching intent,
 * optionally filtered by an interest name. initData checks the URL and user id, sets the toolbar
 * title and triggers the first load. getUserList sends a request only for page 1 and answers every
 * later page with an empty add. The response handler reads the users either from data directly or,
 * for the interest endpoint, from data.list.
 */
package com.vallenia.project.ui.user;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.adapter.FriendListAdapter;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.Friend;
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

public class UserListActivity extends BaseActivity {

    /**
     * Request endpoint; in OnSuccessContentParse it also decides where the user array sits in the
     * response.
     */
    private String url;
    private String userid;
    private String title;
    private EasyRecyclerView rv;
    private FriendListAdapter adapter;
    /**
     * Only page 1 is ever requested, so after a success this holds 1 and each load-more asks for
     * 2.
     */
    private int page;
    /**
     * Optional filter; it is sent as the name parameter only when non-empty.
     */
    private String interestName;

    @Override
    protected int getContentLayout() {
        return R.layout.layout_list_with_toolbar;
    }

    @Override
    protected void initUi(Bundle state) {
        rv = (EasyRecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FriendListAdapter(this);
        rv.setAdapterWithProgress(adapter);
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getUserList(page + 1);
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
        url = getIntent().getStringExtra("url");
        userid = getIntent().getStringExtra("userid");
        // Both the URL and the user id are required; without either the activity closes before any
        // load.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(userid)) {
            finish();
            return;
        }
        interestName = getIntent().getStringExtra("interestName");
        title = getIntent().getStringExtra("title");
        tv_toolbar_tile.setText(title);
        rv.loadFirst(new EasyRecyclerView.FirstUploadListener() {
            @Override
            public void firstUpload() {
                getUserList(1);
            }
        });
    }

    @Override
    protected void initAction() {
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getUserList(1);
            }
        });
    }

    @Override
    protected void initToolbar() {
        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getUserList(final int page) {
        // These lists are not paged: any further page ends loading with nothing
        if (page != 1) {
            // Posting through a Handler defers the empty add to a later pass of this thread's
            // message loop instead of running it inside the load-more callback. Because page stays
            // 1, every load-more arrives here as page 2.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    adapter.addAll(new ArrayList<Friend>());
                    rv.setRefreshing(false);
                }
            });
            return;
        }
        RequestParams params = new RequestParams();
        params.put("userid", userid);
        // The name parameter is omitted entirely when no interest name was passed.
        if (!TextUtils.isEmpty(interestName)) {
            params.put("name", interestName);
        }
        Log.i("tag", "url = " + url);
        AsyncHttpClientUtil.addAndroidTokenToHeader(this);
        AsyncHttpClientUtil.post(this, url, params, new ResponseHandler(this, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject jo) throws JSONException {
                // An empty data text means no rows: the list is cleared, since only page 1 reaches
                // here, and the refresh spinner is stopped.
                if (TextUtils.isEmpty(String.valueOf(jo.get("data")))) {
                    if (page == 1) {
                        adapter.clear();
                    }
                    adapter.addAll(new ArrayList<Friend>());
                    rv.setRefreshing(false);
                    return;
                }
                JSONArray ja;
                // The interest endpoint nests the users under data.list
                if (url.endsWith("/AndroidApi/friends.php?m=interest")) {
                    JSONObject data = jo.getJSONObject("data");
                    // In this layout data is an object. An empty list value is handled the same
                    // way as empty data above.
                    if (TextUtils.isEmpty(String.valueOf(data.get("list")))) {
                        if (page == 1) {
                            adapter.clear();
                        }
                        adapter.addAll(new ArrayList<Friend>());
                        rv.setRefreshing(false);
                        return;
                    }
                    ja = data.getJSONArray("list");
                } else {
                    // Every other endpoint returns the user array directly under data.
                    ja = jo.getJSONArray("data");
                }
                Gson gson = new Gson();
                List<Friend> list = gson.fromJson(ja.toString(), new TypeToken<List<Friend>>() {
                }.getType());
                // Always true here, since later pages never send a request, so each response
                // replaces the whole list.
                if (page == 1) {
                    adapter.clear();
                }
                adapter.addAll(list);
                UserListActivity.this.page = page;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // A failed load shows the error view, as only page 1 makes requests.
                if (page == 1) {
                    rv.showError();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops the refresh spinner whether the request succeeded or failed.
                rv.setRefreshing(false);
            }
        });
    }
}
