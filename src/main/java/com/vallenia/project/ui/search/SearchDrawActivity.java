/*
 * Shows a paged, pull-to-refresh list of draw search results for the key passed in the launching
 * intent. initUi wires the list and its adapter with load-more, no-more and error footers.
 * initData reads the key and starts page 1, and initAction hooks pull-to-refresh to reload page 1.
 * Every load goes through getDrawList, which posts to the search_list endpoint and either replaces
 * the rows (page 1) or appends them (later pages).
 */
package com.vallenia.project.ui.search;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.adapter.SearchDrawListAdapter;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.SearchResultDraw;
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

public class SearchDrawActivity extends BaseActivity {

    private EasyRecyclerView rv;
    private String key;
    /**
     * Last page that returned data: it starts at 0 and advances only on a non-empty reply. For
     * example, after pages 1 and 2 load, page is 2 and load-more asks for 3; an empty reply leaves
     * it at 2.
     */
    private int page;
    private SearchDrawListAdapter adapter;

    @Override
    protected int getContentLayout() {
        return R.layout.layout_list_with_toolbar;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        rv = (EasyRecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapterWithProgress(adapter = new SearchDrawListAdapter(this));
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getDrawList(page + 1);
            }
        });
        adapter.setNoMore(R.layout.loadmore_rv_nomore);
        // Tapping the error footer calls resumeMore so the adapter can retry loading more.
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
        // A null or empty key finishes the screen and returns before the title is set or loadFirst
        // runs, so no request is sent.
        if (TextUtils.isEmpty(key)) {
            finish();
            return;
        }
        tv_toolbar_tile.setText(TextUtils.concat("搜索画谱 - \"" + key + "\""));
        rv.loadFirst(new EasyRecyclerView.FirstUploadListener() {
            @Override
            public void firstUpload() {
                getDrawList(1);
            }
        });
    }

    @Override
    protected void initAction() {
        // Refresh reloads page 1, and rows are cleared only once that reply parses, so a failed
        // refresh keeps the old rows on screen.
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDrawList(1);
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

    private void getDrawList(final int pageNo) {
        RequestParams params = new RequestParams();
        params.put("search", key);
        // type and pagesize are fixed for this screen; only page changes between requests.
        params.put("type", 1);
        params.put("page", pageNo);
        params.put("pagesize", 10);
        AsyncHttpClientUtil.post(this, "https://api.search-app.example/AndroidApi/other.php?m=search_list", params, new ResponseHandler(this, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                // An empty-string "data" means no rows. On page 1 the list is cleared, so a
                // refresh with no results empties it; the adapter is still given an empty list,
                // and page is not advanced.
                if (TextUtils.isEmpty(String.valueOf(response.get("data")))) {
                    if (pageNo == 1) {
                        adapter.clear();
                    }
                    adapter.addAll(new ArrayList<SearchResultDraw>());
                    rv.setRefreshing(false);
                } else {
                    JSONArray array = response.getJSONArray("data");
                    List<SearchResultDraw> list = new Gson().fromJson(array.toString(), new TypeToken<List<SearchResultDraw>>() {
                    }.getType());
                    // Clearing right before addAll, instead of at request time, keeps the old rows
                    // visible while the request is in flight.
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
                // Only a failed first page swaps in the error view; a failed later page leaves the
                // loaded rows in place.
                if (pageNo == 1) {
                    rv.showError();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish follows both success and failure, so the refresh spinner stops in every
                // case.
                rv.setRefreshing(false);
            }
        });
    }
}
