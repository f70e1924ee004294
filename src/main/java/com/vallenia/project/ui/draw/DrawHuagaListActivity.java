/*
 * Paged list of the Huaga entries that include one painting, keyed by the painting id from the
 * intent. The first page is triggered through loadFirst, pull-to-refresh reloads page 1, and the
 * adapter's load-more footer asks for page + 1, all through getHuagaList. That method replaces the
 * adapter contents on page 1 and appends on later pages. The page field holds the last page that
 * parsed successfully.
 */
package com.vallenia.project.ui.draw;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.adapter.HuagaGridAdapter;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.Huaga;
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

/**
 * 描述：画作的画夹列表
 */
public class DrawHuagaListActivity extends BaseActivity {
    private EasyRecyclerView rv;
    private HuagaGridAdapter adapter;

    //接收传递过来的数据
    private String id;//画作id

    /**
     * Updated only on a successful parse: with page at 1, load-more asks for page 2, and if that
     * fails, page stays 1 so the next attempt asks for page 2 again.
     */
    private int page;//当前画作画夹列表页码

    @Override
    protected void initUi(Bundle savedInstanceState) {
        rv = (EasyRecyclerView) findViewById(R.id.rv);

        //RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Vertical linear layout, one entry per row.
        rv.setLayoutManager(layoutManager);
        rv.getRecyclerView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        adapter = new HuagaGridAdapter(this);
        rv.setAdapterWithProgress(adapter);
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Requests the page after the last successful one.
                getHuagaList(page + 1);
            }
        });
        adapter.setNoMore(R.layout.loadmore_rv_nomore);
        adapter.setError(R.layout.loadmore_rv_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.resumeMore();
            }
        });
    }

    @Override
    protected void initData() {
        id = getIntent().getStringExtra("id");
        // With no painting id the screen shows no list and makes no request.
        if (TextUtils.isEmpty(id)) {
            return;
        }
        String drawTitle = getIntent().getStringExtra("drawTitle");
        // The title joins a fixed label with the drawTitle extra.
        tv_toolbar_tile.setText(
                TextUtils.concat("收录画夹 - ", drawTitle)
        );

        rv.loadFirst(new EasyRecyclerView.FirstUploadListener() {
            @Override
            public void firstUpload() {
                getHuagaList(1);
            }
        });
    }

    @Override
    protected void initAction() {
        //RecyclerView事件监听
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHuagaList(1);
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
    }

    /**
     * 获取画作被收录的画夹列表
     *
     * @param index 页码
     */
    private void getHuagaList(final int index) {
        RequestParams params = new RequestParams();
        // The painting id is sent as paintid, with pages of 10 entries.
        params.put("paintid", id);
        params.put("page", index);
        params.put("pagesize", 10);
        AsyncHttpClientUtil.post(DrawHuagaListActivity.this, "https://api.paintapp.example/AndroidApi/favorites.php?m=favorites_paint_list", params, new ResponseHandler(DrawHuagaListActivity.this, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject rootObj) throws JSONException {
                // A present but empty data value is handled by clearing on page 1 and adding an
                // empty list instead of reading an array; a missing data key makes get throw.
                if (TextUtils.isEmpty(String.valueOf(rootObj.get("data")))) {
                    if (index == 1) {
                        adapter.clear();
                    }
                    adapter.addAll(new ArrayList<Huaga>());
                    rv.setRefreshing(false);
                    return;
                }
                JSONArray jsonArray = rootObj.getJSONArray("data");
                List<Huaga> huagas = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<Huaga>>() {
                }.getType());
                // Page 1 replaces the contents only after parsing, so a refresh keeps the old
                // entries visible until new ones arrive.
                if (index == 1) {
                    adapter.clear();
                }
                adapter.addAll(huagas);
                // Set last, after the entries are added.
                page = index;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Only a first-page failure switches the view to its error state; failed later
                // pages keep the loaded entries.
                if (index == 1)
                    rv.showError();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success and failure alike, so the refresh indicator stops either way.
                rv.setRefreshing(false);
            }
        });
    }

    @Override
    protected int getContentLayout() {
        return R.layout.layout_list_with_toolbar;
    }
}
