/*
 * Shows a paged, pull-to-refresh list of recommended users for the user id passed in the launching
 * Intent under "id". The first page is requested when the list first loads and on every swipe
 * refresh. Later pages are requested by the adapter's load-more callback, one past the page field.
 * Each response is parsed with Gson into DrawRecommAttBean items. Page 1 replaces the adapter
 * contents, later pages append, and page then records the index that loaded.
 */
package com.vallenia.project.testdrawdetails.recommatt;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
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

public class DrawRecommAttActivity extends BaseActivity {
    private EasyRecyclerView rv;
    /**
     * Last page index that loaded; it starts at 0 and is set only in the success handler, so a
     * failed load-more asks for the same next page again.
     */
    private int page;
    private DrawRecommAttAdapter adapter;
    private String userid;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_draw_recomm_att;
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        rv = findViewById(R.id.rv);
        adapter = new DrawRecommAttAdapter(this);
        // May be null when the extra is absent; it is sent unchanged as "userid" in every request.
        userid = getIntent().getStringExtra("id");
        rv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter assigned here is the one the list shows and the one the load-more, no-more
        // and error footers below are attached to.
        rv.setAdapterWithProgress(adapter = new DrawRecommAttAdapter(this));
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Asks for the page after the last one that loaded, e.g. page 2 once page 1 has
                // arrived, because page only advances on success.
                getDynamicList(page + 1);
            }
        });
        adapter.setNoMore(R.layout.loadmore_rv_nomore);
        // Tapping the error footer calls resumeMore so the adapter can fire onLoadMore again for
        // the page that failed.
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

    /**
     * Index 1 means a reset (first load or refresh); any higher index is a load-more. Page size is
     * fixed at 10.
     */
    private void getDynamicList(final int index) {
//        userid：用户id
//        page：分页数
//        pagesize：每页条数
        RequestParams params = new RequestParams();
        params.put("page", index);
        params.put("pagesize", 10);
        params.put("userid", userid);
        AsyncHttpClientUtil.addAndroidTokenToHeader(DrawRecommAttActivity.this);
        AsyncHttpClientUtil.post(this, "https://api.paintapp.example/AndroidApi/mtx_recommend.php?m=follow_groups", params, new ResponseHandler(this, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject jo) throws JSONException {
                // When "data" prints as an empty string, parsing is skipped: an empty list is
                // added, the spinner is stopped and page is left unchanged.
                if (TextUtils.isEmpty(String.valueOf(jo.get("data")))) {
                    adapter.addAll(new ArrayList<>());
                    rv.setRefreshing(false);
                    return;
                }
                JSONArray ja = jo.getJSONArray("data");
                Gson gson = new Gson();
                List<DrawRecommAttBean> mData = gson.fromJson(ja.toString(), new TypeToken<List<DrawRecommAttBean>>() {
                }.getType());
                // Page 1 comes from the first load or a refresh, so the old rows are dropped
                // before the new ones are added; other pages append.
                if (index == 1) {
                    adapter.clear();
                }
                adapter.addAll(mData);
                page = index;

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Only a failed first page turns the whole list into its error view; a failed
                // later page leaves the rows already shown.
                if (index == 1) {
                    rv.showError();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, so the refresh spinner stops whichever way
                // the request ends.
                rv.setRefreshing(false);
            }
        });
    }

    @Override
    public void backclick(View view) {
        finish();
    }
}
