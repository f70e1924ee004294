/*
 * Lists one user's drawings in pages of ten, with the user id and name taken from the launching
 * intent. initUi sets up the adapter and its load-more, no-more and error footers. initData checks
 * the id, sets the toolbar title and triggers page 1. initAction reloads page 1 on
 * pull-to-refresh. All loads go through getDrawList: page 1 replaces the rows, later pages append,
 * and the page field advances only when a response parses.
 */
package com.vallenia.project.ui.user;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.adapter.DrawListAdapter;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.Draw;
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

public class UserDrawListActivity extends BaseActivity {

    private String userid;
    private EasyRecyclerView rv;
    private DrawListAdapter adapter;
    /**
     * Last page shown; it stays unchanged on failure, so a retried load-more asks for the same
     * next page again.
     */
    private int page;

    @Override
    protected int getContentLayout() {
        return R.layout.layout_list_with_toolbar;
    }

    @Override
    protected void initUi(Bundle state) {
        rv = (EasyRecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DrawListAdapter(this);
        rv.setAdapterWithProgress(adapter);
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Requests the page after the last one that loaded, e.g. page 3 when page is 2.
                getDrawList(page + 1);
            }
        });
        adapter.setNoMore(R.layout.loadmore_rv_nomore);
        adapter.setError(R.layout.loadmore_rv_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.resumeMore();
            }
        });
    }

    @Override
    protected void initData() {
        // Without a user id the activity closes before the first load is triggered.
        userid = getIntent().getStringExtra("userid");
        if (TextUtils.isEmpty(userid)) {
            finish();
            return;
        }
        String username = getIntent().getStringExtra("username");
        // The toolbar shows the username followed by a fixed suffix.
        tv_toolbar_tile.setText(TextUtils.concat(username, "的画谱"));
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
        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getDrawList(final int page) {
        // Guards refreshes and load-mores as well, since they call here directly.
        if (TextUtils.isEmpty(userid)) {
            return;
        }
        RequestParams params = new RequestParams();
        // Sends the user id, page number and a page size of 10, with the token header added just
        // before the post.
        params.put("userid", userid);
        params.put("page", page);
        params.put("pagesize", 10);
        AsyncHttpClientUtil.addAndroidTokenToHeader(this);
        AsyncHttpClientUtil.post(this, "https://api.gallery.example/AndroidApi/painting.php?m=painting", params,
                new ResponseHandler(this, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject jo) throws JSONException {
                // An empty data text means no rows. A first page is cleared so an old list does
                // not remain, and the empty add and refresh stop still run.
                if (TextUtils.isEmpty(String.valueOf(jo.get("data")))) {
                    if (page == 1) {
                        adapter.clear();
                    }
                    adapter.addAll(new ArrayList<Draw>());
                    rv.setRefreshing(false);
                    return;
                }
                JSONArray ja = jo.getJSONArray("data");
                Gson gson = new Gson();
                List<Draw> list = gson.fromJson(ja.toString(), new TypeToken<List<Draw>>() {
                }.getType());
                // Page 1 comes from the first load or a refresh, so it replaces instead of
                // appending.
                if (page == 1) {
                    adapter.clear();
                }
                adapter.addAll(list);
                // Recorded only after a parsed success; for example, after loads of pages 1 and 2
                // it holds 2.
                UserDrawListActivity.this.page = page;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Only a failed first page shows the error view; later failures keep the loaded
                // rows.
                if (page == 1) {
                    rv.showError();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops the refresh spinner after success or failure alike.
                rv.setRefreshing(false);
            }
        });
    }
}
