/*
 * Lists one user's works in pages of ten, using the user id and name from the launching intent.
 * initUi sets up the adapter with load-more, no-more and error footers. initData validates the id,
 * titles the toolbar and triggers page 1, and pull-to-refresh reloads page 1. getOpusList posts
 * each request; its handler replaces the rows on page 1, appends on later pages, and advances the
 * page field only after a parsed success.
 */
package com.vallenia.project.ui.user;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.adapter.OpusListAdapter;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.Opus;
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

public class UserOpusListActivity extends BaseActivity {

    private String userid;
    private EasyRecyclerView rv;
    private OpusListAdapter adapter;
    /**
     * Last page loaded; a failed request leaves it unchanged, so the next load-more asks for the
     * same page again.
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
        adapter = new OpusListAdapter(this);
        rv.setAdapterWithProgress(adapter);
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for the page after the last successful one, e.g. 2 after the first page
                // loads.
                getOpusList(page + 1);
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
        // With no user id the activity closes before the first load.
        userid = getIntent().getStringExtra("userid");
        if (TextUtils.isEmpty(userid)) {
            finish();
            return;
        }
        String username = getIntent().getStringExtra("username");
        // The toolbar shows the username followed by a fixed suffix.
        tv_toolbar_tile.setText(TextUtils.concat(username, "的作品"));
        rv.loadFirst(new EasyRecyclerView.FirstUploadListener() {
            @Override
            public void firstUpload() {
                getOpusList(1);
            }
        });
    }

    @Override
    protected void initAction() {
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getOpusList(1);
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

    private void getOpusList(final int page) {
        // getOpusList has no id check of its own; it relies on initData closing the activity
        // before the first load when the id is empty.
        RequestParams params = new RequestParams();
        params.put("userid", userid);
        params.put("page", page);
        params.put("pagesize", 10);
        AsyncHttpClientUtil.post(this, "https://api.gallery.example/AndroidApi/painting.php?m=painting_copys", params,
                new ResponseHandler(this, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject jo) throws JSONException {
                // An empty data text means no rows. A first page is cleared before the empty add,
                // and the refresh spinner is stopped.
                if (TextUtils.isEmpty(String.valueOf(jo.get("data")))) {
                    if (page == 1) {
                        adapter.clear();
                    }
                    adapter.addAll(new ArrayList<Opus>());
                    rv.setRefreshing(false);
                    return;
                }
                JSONArray ja = jo.getJSONArray("data");
                Gson gson = new Gson();
                List<Opus> list = gson.fromJson(ja.toString(), new TypeToken<List<Opus>>() {
                }.getType());
                // Page 1 comes from the first load or a refresh, so it replaces the rows instead
                // of appending.
                if (page == 1) {
                    adapter.clear();
                }
                adapter.addAll(list);
                // Updated only after the rows are added, so the field names the last page actually
                // shown.
                UserOpusListActivity.this.page = page;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Only a failed first page replaces the list with the error view; rows from
                // earlier pages stay otherwise.
                if (page == 1) {
                    rv.showError();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure, so the refresh indicator always stops.
                rv.setRefreshing(false);
            }
        });
    }


}
