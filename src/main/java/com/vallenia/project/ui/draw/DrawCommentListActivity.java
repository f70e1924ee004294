/*
 * Paged comment list for one painting. initData reads the painting and user ids, hands them to the
 * adapter and triggers the first page; after that, pull-to-refresh reloads page 1 and the
 * adapter's load-more footer requests the next page. All loads go through getCommentList, which
 * clears the adapter on page 1 and appends otherwise. The page field records the last page loaded
 * successfully and is the only link between successive load-more requests.
 */
package com.vallenia.project.ui.draw;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.adapter.DrawCommentListAdapter;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.Comment;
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
 * 画作评论列表
 */
public class DrawCommentListActivity extends BaseActivity {
    private EasyRecyclerView rv;
    private DrawCommentListAdapter adapter;

    private String id;//画作id

    /**
     * Advanced only after a page parses, so a failed load-more retries the same page: if page 2
     * succeeds and page 3 fails, the retry asks for page 3 again.
     */
    private int page;//当前评论列表页码

    @Override
    protected void initUi(Bundle savedInstanceState) {
        rv = (EasyRecyclerView) findViewById(R.id.rv);

        //RecyclerView
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DrawCommentListAdapter(this);
        rv.setAdapterWithProgress(adapter);
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Requests the page after the last successful one.
                getCommentList(page + 1);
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
        String userid = getIntent().getStringExtra("userid");
        // Without both ids nothing is loaded and the list stays in its initial state.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(userid)) {
            return;
        }
        // The ids are given to the adapter before any data arrives.
        adapter.setReplyParams(id, userid);
        String drawTitle = getIntent().getStringExtra("drawTitle");
        tv_toolbar_tile.setText(
                TextUtils.concat("评论列表")
        );

        // loadFirst receives the first-page request as a callback instead of this method calling
        // it directly.
        rv.loadFirst(new EasyRecyclerView.FirstUploadListener() {
            @Override
            public void firstUpload() {
                getCommentList(1);
            }
        });
    }

    @Override
    protected void initAction() {
        //RecyclerView事件监听
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCommentList(1);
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
     * 获取画作评论列表
     *
     * @param index 页码
     */
    private void getCommentList(final int index) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("catid", 6);//画作-6
        params.put("page", index);
        params.put("pagesize", 10);
        AsyncHttpClientUtil.post(DrawCommentListActivity.this, "https://api.paintapp.example/AndroidApi/other.php?m=allcomments_list", params, new ResponseHandler(DrawCommentListActivity.this, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject rootObj) throws JSONException {
                // get throws if data is absent. When data is present but its string form is empty,
                // the callback clears on page 1, passes an empty list to addAll and stops
                // refreshing instead of parsing an array.
                if (TextUtils.isEmpty(String.valueOf(rootObj.get("data")))) {
                    if (index == 1) {
                        adapter.clear();
                    }
                    adapter.addAll(new ArrayList<Comment>());
                    rv.setRefreshing(false);
                    return;
                }
                JSONArray jsonArray = rootObj.getJSONArray("data");
                List<Comment> comments = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<Comment>>() {
                }.getType());
                // Clearing after a successful parse keeps the old rows on screen until the new
                // first page is ready.
                if (index == 1) {
                    adapter.clear();
                }
                adapter.addAll(comments);
                page = index;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Only a failed first page switches the whole view to its error state; failures on
                // later pages leave the loaded rows in place.
                if (index == 1)
                    rv.showError();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops the refresh indicator after both success and failure.
                rv.setRefreshing(false);
            }
        });
    }

    @Override
    protected int getContentLayout() {
        return R.layout.layout_list_with_toolbar;
    }
}
