/*
 * Lists opus search results for the intent's key in pages of 10, with pull-to-refresh and
 * load-more. initUi sets up the recycler view and adapter footers, initData validates the key and
 * requests page 1, and initAction makes a refresh request page 1 again. getOpusList performs every
 * request: page 1 replaces the adapter's rows, any other page appends, and the page field records
 * the last page that actually returned rows.
 */
package com.vallenia.project.ui.search;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.adapter.SearchOpusListAdapter;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.SearchResultOpus;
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

public class SearchOpusActivity extends BaseActivity {

    private EasyRecyclerView rv;
    private String key;
    /**
     * Starts at 0 and is set only after a non-empty page parses. If page 3 comes back empty, page
     * stays 2, and the next load-more asks for 3 again.
     */
    private int page;
    private SearchOpusListAdapter adapter;

    @Override
    protected int getContentLayout() {
        return R.layout.layout_list_with_toolbar;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        rv = (EasyRecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapterWithProgress(adapter = new SearchOpusListAdapter(this));
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getOpusList(page + 1);
            }
        });
        adapter.setNoMore(R.layout.loadmore_rv_nomore);
        // The error footer's click handler calls resumeMore, letting the user retry a failed
        // load-more.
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
        // Without a usable "key" extra the activity finishes immediately; the return skips the
        // toolbar title and the first request.
        if (TextUtils.isEmpty(key)) {
            finish();
            return;
        }
        tv_toolbar_tile.setText(TextUtils.concat("搜索作品 - \"" + key + "\""));
        rv.loadFirst(new EasyRecyclerView.FirstUploadListener() {
            @Override
            public void firstUpload() {
                getOpusList(1);
            }
        });
    }

    @Override
    protected void initAction() {
        // Pull-to-refresh requests page 1. Existing rows are cleared only after a successful
        // parse, so a failed refresh leaves them visible.
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getOpusList(1);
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

    private void getOpusList(final int pageNo) {
        RequestParams params = new RequestParams();
        params.put("search", key);
        // Only page changes per call; type and pagesize stay fixed for this list.
        params.put("type", 4);
        params.put("page", pageNo);
        params.put("pagesize", 10);
        AsyncHttpClientUtil.post(this, "https://api.search-app.example/AndroidApi/other.php?m=search_list", params, new ResponseHandler(this, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                // "data" set to an empty string signals no rows. Page 1 is still cleared so a
                // refresh with no matches empties the list. An empty list is added and page keeps
                // its old value.
                if (TextUtils.isEmpty(String.valueOf(response.get("data")))) {
                    if (pageNo == 1) {
                        adapter.clear();
                    }
                    adapter.addAll(new ArrayList<SearchResultOpus>());
                    rv.setRefreshing(false);
                } else {
                    JSONArray array = response.getJSONArray("data");
                    List<SearchResultOpus> list = new Gson().fromJson(array.toString(), new TypeToken<List<SearchResultOpus>>() {
                    }.getType());
                    // Rows are cleared just before the new ones are added, so the old list stays
                    // on screen until the reply arrives.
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
                // The error view replaces the list only when page 1 fails; later failures keep the
                // rows already shown.
                if (pageNo == 1) {
                    rv.showError();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, so the refresh indicator is always turned
                // off.
                rv.setRefreshing(false);
            }
        });
    }
}
