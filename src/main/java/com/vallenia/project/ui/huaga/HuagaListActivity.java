/*
 * Lists all folders in a vertical list, loaded ten per page from the server and added as the user
 * scrolls. initData loads page 1 through loadFirst, pull-to-refresh reloads page 1, and the
 * load-more footer asks for the page after the last one stored in page. getHuagaList sends the
 * request; its success handler chooses between clearing and appending, and its failure handler
 * shows the error view only for page 1.
 */
package com.vallenia.project.ui.huaga;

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
 * 当前文件作用：I  画夹列表
 */

public class HuagaListActivity extends BaseActivity{

    private EasyRecyclerView rv;
    private HuagaGridAdapter adapter;
    /**
     * Last page that loaded with items; load-more requests the next one.
     */
    private int page;

    @Override
    protected int getContentLayout() {
        return R.layout.layout_list_with_toolbar;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        rv = (EasyRecyclerView) findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        rv.setLayoutManager(layoutManager);
        rv.getRecyclerView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        rv.setAdapterWithProgress(adapter = new HuagaGridAdapter(this));

        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A failed load leaves page unchanged, so the same page is asked for again.
                getHuagaList(page + 1);
            }
        });
        adapter.setNoMore(R.layout.loadmore_rv_nomore);
        adapter.setError(R.layout.loadmore_rv_error)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.resumeMore();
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
        tv_toolbar_tile.setText("画夹");
    }

    @Override
    protected void initData() {
        rv.loadFirst(new EasyRecyclerView.FirstUploadListener() {
            @Override
            public void firstUpload() {
                getHuagaList(1);
            }
        });
    }

    @Override
    protected void initAction() {
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts again at page 1, whose success clears the old items before
                // adding the new ones.
                getHuagaList(1);
            }
        });
    }

    /**
     * 获取所有画夹列表
     * @param page 页号
     */
    private void getHuagaList(final int page){
        /** 画夹列表 */
        RequestParams params = new RequestParams();
        params.put("page",page);                         /** 页号 */
        params.put("pagesize",10);                       /** 每页大小 */

        AsyncHttpClientUtil.post(this,"https://api.huaga.example/AndroidApi/favorites.php?m=favorites_total", params, new ResponseHandler(this,false,"") {
            @Override
            protected void OnSuccessContentParse(JSONObject content) throws JSONException {
                // Here "data" holds the array itself. An empty string there means no folders, and
                // on page 1 the list is cleared, so a refresh that returns nothing empties the
                // screen.
                if (TextUtils.isEmpty(String.valueOf(content.get("data")))){
                    if (page == 1) {
                        adapter.clear();
                    }
                    adapter.addAll(new ArrayList<Huaga>());
                    rv.setRefreshing(false);
                }else {
                    JSONArray ja = content.getJSONArray("data");
                    Gson gson = new Gson();
                    List<Huaga> uList = gson.fromJson(ja.toString(),new TypeToken<List<Huaga>>(){}.getType());
                    // Page 1 replaces the contents; later pages append.
                    if (page == 1) {
                        adapter.clear();
                    }
                    adapter.addAll(uList);

                    // Advanced only after a non-empty success; the parameter hides the field, so
                    // the field is named through the activity.
                    HuagaListActivity.this.page = page;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                super.onFailure(statusCode, headers, content, error);
                // Only a failed first page shows the error view; later failures leave the items
                // already shown.
                if (page == 1){
                    rv.showError();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, so the refresh indicator stops either way.
                rv.setRefreshing(false);
            }
        });
    }
}
