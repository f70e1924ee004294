/*
 * Shows a paged list of RecommendBean entries under a fixed toolbar title, loaded 10 at a time
 * with load-more, retry and pull-to-refresh. The first load, refresh and load-more all call
 * getDynamicList. It replaces the list for page 1 and appends for later pages, and page remembers
 * the last page that returned data.
 */
package com.vallenia.project.testcategory.contacts;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.test.search.RecommendBean;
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

public class InterestActivity extends BaseActivity {
    private EasyRecyclerView rv;
    private InterestAdapter adapter;
    /**
     * Starts at 0 and is updated only by non-empty responses; load-more requests page + 1.
     */
    private int page;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_interest;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        rv = (EasyRecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));

        // A progress view shows until the first result arrives.
        rv.setAdapterWithProgress(adapter = new InterestAdapter(this));
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getDynamicList(page + 1);
            }
        });
        adapter.setNoMore(R.layout.loadmore_rv_nomore);
        adapter.setError(R.layout.loadmore_rv_error)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the error footer retries the failed load-more.
                        adapter.resumeMore();
                    }
                });
    }

    @Override
    protected void initData() {
        rv.loadFirst(new EasyRecyclerView.FirstUploadListener() {
            @Override
            public void firstUpload() {
                getDynamicList(1);
            }
        });
    }

    @Override
    protected void initAction() {
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDynamicList(1);
            }
        });
    }

    @Override
    protected void initToolbar() {
        // The title is a fixed string; no extra is read.
        tv_toolbar_tile.setText("你可能感兴趣的");
        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Posts only the page and a page size of 10. Unlike the other lists here, no token header is
     * added first.
     */
    private void getDynamicList(final int p) {
        RequestParams params = new RequestParams();
        params.put("page", p);
        params.put("pagesize", 10);

        AsyncHttpClientUtil.post(this, "https://api.app-server.example/AndroidApi/mtx_recommend.php?m=follow_groups", params, new ResponseHandler(this, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject o) throws JSONException {
                // An empty "data" string clears the list on page 1, then adds an empty list and
                // stops the spinner right away; onFinish stops it again. page is not changed.
                if (TextUtils.isEmpty(String.valueOf(o.get("data")))) {
                    if (p == 1) {
                        adapter.clear();
                    }
                    adapter.addAll(new ArrayList<RecommendBean>());
                    rv.setRefreshing(false);
                } else {
                    JSONArray array = o.getJSONArray("data");

                    List<RecommendBean> list = new Gson().fromJson(array.toString(),
                            new TypeToken<List<RecommendBean>>() {
                            }.getType());
                    // Page 1 replaces the list so a refresh does not duplicate rows. Example:
                    // refresh after three pages leaves 10 rows, and page becomes 1.
                    if (p == 1) {
                        adapter.clear();
                    }
                    adapter.addAll(list);
                    page = p;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Only a first-page failure shows the error view; later failures keep the loaded
                // rows.
                if (p == 1) {
                    rv.showError();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success and failure, so the spinner always stops.
                rv.setRefreshing(false);
            }
        });
    }
}
