/*
 * Presents user search results for the key from the launching intent as a paged list of Friend
 * rows with pull-to-refresh. initUi builds the recycler view with a FriendListAdapter and its
 * load-more, no-more and error footers. initData checks the key and loads page 1, and initAction
 * reloads page 1 on refresh. All loading funnels through getUserList: page 1 replaces the rows,
 * later pages append, and page tracks the last page that brought data.
 */
package com.vallenia.project.ui.search;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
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

public class SearchUserActivity extends BaseActivity {

    private EasyRecyclerView rv;
    private String key;
    /**
     * Begins at 0 and only advances when a page returns rows. After pages 1 to 3 succeed it is 3,
     * so load-more asks for 4; an empty page 4 keeps it at 3.
     */
    private int page;
    private FriendListAdapter adapter;

    @Override
    protected int getContentLayout() {
        return R.layout.layout_list_with_toolbar;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        rv = (EasyRecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapterWithProgress(adapter = new FriendListAdapter(this));
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getUserList(page + 1);
            }
        });
        adapter.setNoMore(R.layout.loadmore_rv_nomore);
        // resumeMore on an error-footer click lets the adapter try the failed load-more again.
        adapter.setError(R.layout.loadmore_rv_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.resumeMore();
            }
        });
    }

    @Override
    protected void initData() {
        key = getIntent().getStringExtra("key");
        // A missing or empty "key" extra closes the screen at once; returning here avoids setting
        // the title or sending any request.
        if (TextUtils.isEmpty(key)) {
            finish();
            return;
        }
        tv_toolbar_tile.setText(TextUtils.concat("搜索用户 - \"" + key + "\""));
        rv.loadFirst(new EasyRecyclerView.FirstUploadListener() {
            @Override
            public void firstUpload() {
                getUserList(1);
            }
        });
    }

    @Override
    protected void initAction() {
        // Refresh asks for page 1. The old rows are cleared only when that reply parses, so a
        // network failure keeps them shown.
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

    private void getUserList(final int pageNo) {
        RequestParams params = new RequestParams();
        params.put("search", key);
        // type and pagesize are constant here; page is the only per-call value.
        params.put("type", 5);
        params.put("page", pageNo);
        params.put("pagesize", 10);
        AsyncHttpClientUtil.post(this, "https://api.search-app.example/AndroidApi/other.php?m=search_list", params, new ResponseHandler(this, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                // An empty-string "data" means no users. Page 1 still clears the list, so a
                // refresh with no matches shows it empty. An empty list reaches the adapter and
                // page is not advanced.
                if (TextUtils.isEmpty(String.valueOf(response.get("data")))) {
                    if (pageNo == 1) {
                        adapter.clear();
                    }
                    adapter.addAll(new ArrayList<Friend>());
                    rv.setRefreshing(false);
                } else {
                    JSONArray array = response.getJSONArray("data");
                    List<Friend> list = new Gson().fromJson(array.toString(), new TypeToken<List<Friend>>() {
                    }.getType());
                    // Clearing happens only now, so the previous rows remain visible while the
                    // request is pending.
                    if (pageNo == 1) {
                        adapter.clear();
                    }
                    adapter.addAll(list);
                    page = pageNo;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // A page-1 failure shows the error view; failures on later pages leave loaded
                // users in place.
                if (pageNo == 1) {
                    rv.showError();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after either outcome, so the refresh spinner always stops.
                rv.setRefreshing(false);
            }
        });
    }
}
