/*
 * Shows a paged list of highlight entries fetched from the server. initUi sets up the recycler
 * view and its adapter with load-more, no-more and error footers. The first load, pull-to-refresh
 * and load-more all go through getHighLightList. That method posts the page number and a fixed
 * page size of 10, turns the returned "data" array into HighLight objects, and either replaces the
 * list (page 1) or appends to it. The page field records the last page that loaded successfully,
 * and the load-more listener builds the next request from it.
 */
package com.vallenia.project.ui.highlight;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.adapter.HighLightListAdapter;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.HighLight;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.recyclerview.EasyRecyclerView;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
import com.vallenia.project.widget.recyclerview.decoration.SpaceDecoration;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名：画谱集锦列表 HighLightListActivity
 */

public class HighLightListActivity extends BaseActivity {

    private HighLightListAdapter adapter;
    private EasyRecyclerView rv;

    /**
     * Last page whose rows were parsed and added. It starts at 0 and only changes in the success
     * path, so after a failed or empty load-more the next request asks for the same page again.
     */
    private int page;

    @Override
    protected void initUi(Bundle savedInstanceState) {
        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.addItemDecoration(new SpaceDecoration(DensityUtil.dp2px(this, 16)));

        rv.setAdapterWithProgress(adapter = new HighLightListAdapter(this));
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for the page after the last one loaded; for example, once page 2 has
                // loaded, scrolling to the end requests page 3.
                getHighLightList(page + 1);
            }
        });
        adapter.setNoMore(R.layout.loadmore_rv_nomore);
        // The error footer's click handler passes control back to the adapter through resumeMore.
        adapter.setError(R.layout.loadmore_rv_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.resumeMore();
            }
        });
    }

    @Override
    protected void initData() {
        // The first load starts from loadFirst's callback and always requests page 1.
        rv.loadFirst(new EasyRecyclerView.FirstUploadListener() {
            @Override
            public void firstUpload() {
                getHighLightList(1);
            }
        });
    }

    @Override
    protected void initAction() {
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHighLightList(1);
            }
        });
    }

    @Override
    protected void initToolbar() {
        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_toolbar_tile.setText("画谱集锦");
    }

    /**
     * The page parameter hides the field of the same name, so the field is set explicitly through
     * HighLightListActivity.this.page once a page succeeds.
     */
    private void getHighLightList(final int page) {
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("pagesize", 10);
        AsyncHttpClientUtil.post(HighLightListActivity.this, "https://api.drawing-app.example/AndroidApi/favorites.php?m=highlights_total", params, new ResponseHandler(this,
                false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                // A "data" value that prints as an empty string means no rows arrived. On page 1
                // the list is emptied first, so a refresh that returns nothing shows an empty
                // list. The page field is left unchanged.
                if (TextUtils.isEmpty(String.valueOf(response.get("data")))) {
                    if (page == 1) {
                        adapter.clear();
                    }
                    adapter.addAll(new ArrayList<HighLight>());
                    rv.setRefreshing(false);
                    return;
                }
                JSONArray data = response.getJSONArray("data");
                // The TypeToken subclass keeps the generic List<HighLight> type at runtime, so
                // Gson knows which element class to build.
                List<HighLight> list = new Gson().fromJson(data.toString(), new TypeToken<List<HighLight>>() {
                }.getType());
                // Page 1 (the first load or a refresh) replaces the current rows; later pages are
                // appended after them.
                if (page == 1) adapter.clear();
                adapter.addAll(list);
                HighLightListActivity.this.page = page;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // The error view appears only when page 1 fails; a failed later page leaves the
                // rows already shown in place.
                if (page == 1) {
                    rv.showError();
                }

            }

            @Override
            public void onFinish() {
                // onFinish runs after success and after failure, so the refresh spinner stops in
                // both cases.
                super.onFinish();
                rv.setRefreshing(false);
            }
        });
    }


    @Override
    protected int getContentLayout() {
        return R.layout.layout_list_with_toolbar;
    }
}
