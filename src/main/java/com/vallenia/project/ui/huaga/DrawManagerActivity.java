/*
 * Lists the drawings in one folder, which is passed as the serializable "hg" extra, ten per page,
 * with pull-to-refresh and load-more. The folder id goes to HuagaDrawManagerListAdapter, which
 * draws the rows. getDrawList serves first load, refresh and load-more: page 1 clears the adapter
 * before adding, and the page field records the last page that returned rows.
 */
package com.vallenia.project.ui.huaga;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.adapter.HuagaDrawManagerListAdapter;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.Draw;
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
 * 画夹管理，从画夹中移除画谱
 */

public class DrawManagerActivity extends BaseActivity {
    private Huaga hg;
    private EasyRecyclerView rv;
    private HuagaDrawManagerListAdapter adapter;
    /**
     * Starts at 0 and changes only after a page with rows is parsed; e.g. after pages 1 and 2
     * load, load-more asks for page 3.
     */
    private int page;

    @Override
    protected void initUi(Bundle savedInstanceState) {
        rv = (EasyRecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HuagaDrawManagerListAdapter(this);
        rv.setAdapterWithProgress(adapter);
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getDrawList(page + 1);
            }
        });
        adapter.setNoMore(R.layout.loadmore_rv_nomore);
        // Tapping the error footer calls resumeMore on the adapter.
        adapter.setError(R.layout.loadmore_rv_error).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.resumeMore();
                    }
                });
    }

    @Override
    protected void initData() {
        // Without a folder there is no id to query, so the screen closes before any request.
        hg = (Huaga) getIntent().getSerializableExtra("hg");
        if (hg == null) {
            finish();
            return;
        }
        adapter.setHuagaId(hg.getId()); // 设置画夹id
        rv.loadFirst(new EasyRecyclerView.FirstUploadListener() {
            @Override
            public void firstUpload() {
                getDrawList(1);
            }
        });
    }

    @Override
    protected void initAction() {
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDrawList(1);
            }
        });
    }

    @Override
    protected void initToolbar() {
        tv_toolbar_tile.setText("从画夹中移除画谱");
        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getDrawList(final int page) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", hg.getId());
        requestParams.put("page", page);
        requestParams.put("pagesize", 10);
        AsyncHttpClientUtil.post(this, "https://api.paintfolio.example/AndroidApi/favorites.php?m=favorites_count_list",
                requestParams,
                new ResponseHandler(this, false, "") {
                    @Override
                    protected void OnSuccessContentParse(JSONObject object) throws JSONException {
                        JSONObject data = object.getJSONObject("data");
                        // When "list" prints as an empty string, the adapter still gets an empty
                        // addAll, so it receives a result for this load; page is not advanced, so
                        // the next load-more asks for the same page again.
                        if (TextUtils.isEmpty(String.valueOf(data.get("list")))) {
                            if (page == 1) {
                                adapter.clear();
                            }
                            adapter.addAll(new ArrayList<Draw>());
                            // This early return skips the page update but not onFinish, which
                            // stops the refresh indicator again.
                            rv.setRefreshing(false);
                            return;
                        }
                        JSONArray list = data.getJSONArray("list");
                        Gson gson = new Gson();
                        List<Draw> tempList = gson.fromJson(list.toString(), new TypeToken<List<Draw>>() {
                        }.getType());
                        if (page == 1) {
                            adapter.clear();
                        }
                        adapter.addAll(tempList);
                        // Written to the field only after rows are added, so a failed or empty
                        // load never moves the page counter.
                        DrawManagerActivity.this.page = page;
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        // Only a failed first page switches to the error view; a failed later page
                        // leaves the rows already shown.
                        if (page == 1) {
                            rv.showError();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Stops the pull-to-refresh indicator once the request ends, whether the
                        // load succeeded or failed.
                        rv.setRefreshing(false);
                    }
                }
        );
    }

    @Override
    protected int getContentLayout() {
        return R.layout.layout_list_with_toolbar;
    }

}
