/*
 * Shows the logged-in user's system notifications in a paged EasyRecyclerView backed by
 * SystemAdapter. Page 1 is requested when the list first loads and again on every
 * swipe-to-refresh, and the adapter's load-more footer asks for page + 1. getData posts the page
 * number with a page size of 10, replaces the list for page 1 and appends for later pages. It
 * records the page only after a non-empty page parses. A failure on page 1 switches the list to
 * its error view, and every request ends by stopping the refresh spinner.
 */
package com.vallenia.project.testpersonalcenter.message;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.manager.GlobalInfoManager;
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

public class SystemMessageActivity2 extends BaseActivity {

    private EasyRecyclerView rv;
    private SystemAdapter adapter;
    /**
     * Last page that returned data. It starts at 0, and after the first successful getData(1) it
     * becomes 1, so the next load-more asks for page 2.
     */
    private int page;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_system_test;
    }

    @Override
    protected void initToolbar() {
        tv_toolbar_tile.setText("系统消息");
        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        rv = (EasyRecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is assigned inside the call so the load-more and error listeners below use
        // the same field.
        rv.setAdapterWithProgress(adapter = new SystemAdapter(this));
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // page is read when the callback fires, so after an empty or failed page the same
                // next page is requested again.
                getData(page + 1);
            }
        });
        adapter.setNoMore(R.layout.loadmore_rv_nomore2);
        // Tapping the error footer resumes load-more, which calls onLoadMore again with page
        // unchanged.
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
                // The spinner is turned on by hand because this first request does not come from a
                // pull gesture; onFinish turns it off.
                rv.setRefreshing(true);
                getData(1);
            }
        });
    }

    @Override
    protected void initAction() {
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(1);
            }
        });
    }

    private void getData(final int index) {
        RequestParams params = new RequestParams();
        params.put("userid", GlobalInfoManager.getUserInfo(this).getUserid());
        params.put("page", index);
        params.put("pagesize", 10);
        AsyncHttpClientUtil.post(this, "https://api.paintapp.example/AndroidApi/mtx_information.php?m=information_system",
                params, new ResponseHandler(this, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject rawJsonResponse) throws JSONException {
                // A "data" value whose string form is empty means no items. Page 1 still clears
                // the list, an empty list is added so the adapter gets a result for this load, and
                // page is not advanced.
                if (TextUtils.isEmpty(String.valueOf(rawJsonResponse.get("data")))){
                    if (index == 1) {
                        adapter.clear();
                    }
                    adapter.addAll(new ArrayList<SystemBean>());
                    return;
                }
                JSONArray jsonArray = rawJsonResponse.getJSONArray("data");
                Gson gson = new Gson();
                // Gson maps each array element onto SystemBean by field name, and the TypeToken
                // keeps the List element type that erasure would otherwise lose.
                List<SystemBean> list = gson.fromJson(jsonArray.toString(), new TypeToken<List<SystemBean>>() {
                }.getType());
                // The list is cleared only after parsing succeeds, so a malformed page-1 response
                // leaves the old rows in place.
                if (index == 1) {
                    adapter.clear();
                }
                adapter.addAll(list);
                page = index;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Only a first-page failure replaces the list with the error view; a later page
                // failing keeps the rows already loaded.
                if (index == 1) {
                    rv.showError();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, so the first-load spinner and the pull-down
                // spinner always stop.
                rv.setRefreshing(false);
            }
        });
    }
}
