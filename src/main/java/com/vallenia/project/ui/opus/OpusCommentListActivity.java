/*
 * Shows a paged list of comments on one opus, fetched from the server ten at a time. initData
 * reads the opus id and owner id from the intent, gives them to the adapter for replies and asks
 * the recycler view to load page 1. Pull-to-refresh reloads page 1, and the adapter's load-more
 * footer asks for the page after the last one that loaded. getCommentList is the single fetch
 * path: page 1 replaces the adapter contents, any other page appends, and the page field advances
 * only after a non-empty page is parsed. Leaving through either back control returns RESULT_OK to
 * the caller.
 */
package com.vallenia.project.ui.opus;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.adapter.OpusCommentListAdapter;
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

public class OpusCommentListActivity extends BaseActivity {
    private EasyRecyclerView rv;
    private OpusCommentListAdapter adapter;
    /**
     * Opus id sent as the "id" parameter of every request; set once in initData.
     */
    private String id;
    /**
     * Number of the last page that arrived with data. Load-more asks for page + 1, so after a
     * failed request the same page number is asked for again on retry.
     */
    private int page;

    @Override
    protected int getContentLayout() {
        return R.layout.layout_list_with_toolbar;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        rv = (EasyRecyclerView) findViewById(R.id.rv);

        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapterWithProgress(adapter = new OpusCommentListAdapter(this));

        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getCommentList(page + 1);
            }
        });

        adapter.setNoMore(R.layout.loadmore_rv_nomore);

        // The error footer's click calls resumeMore so the adapter tries loading more again.
        adapter.setError(R.layout.loadmore_rv_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.resumeMore();
            }
        });
    }

    @Override
    protected void initData() {
        id = getIntent().getStringExtra("id");
        String userid = getIntent().getStringExtra("userid");
        // Without both ids no request is made and the list stays unloaded, though the activity
        // remains open.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(userid)) {
            return;
        }

        // The adapter gets the opus id and owner id so that replies made from a row are tied to
        // this opus.
        adapter.setReplyParams(id, userid);

        tv_toolbar_tile.setText("评论列表");
        rv.loadFirst(new EasyRecyclerView.FirstUploadListener() {
            @Override
            public void firstUpload() {
                getCommentList(1);
            }
        });
    }

    @Override
    protected void initAction() {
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
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Fetches one page of ten comments. For example, after pages 1 and 2 have loaded, page is 2
     * and load-more calls this with 3. A refresh calls it with 1, and that result replaces the
     * list.
     */
    private void getCommentList(final int reqPage) {

        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("catid", 61);
        params.put("page", reqPage);
        params.put("pagesize", 10);

        AsyncHttpClientUtil.post(this, "https://api.opus.example/AndroidApi/other.php?m=allcomments_list", params, new ResponseHandler(this, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject js) throws JSONException {
                String data = String.valueOf(js.get("data"));
                // An empty "data" value means no more comments. Page 1 is cleared, and addAll
                // still receives an empty list so the adapter gets a result for this request; page
                // is not advanced.
                if (TextUtils.isEmpty(data)) {
                    if (reqPage == 1) {
                        adapter.clear();
                    }
                    adapter.addAll(new ArrayList<Comment>());
                    rv.setRefreshing(false);
                    return;
                }
                JSONArray jsonArray = js.getJSONArray("data");
                Gson gson = new Gson();
                List<Comment> results = gson.fromJson(jsonArray.toString(), new TypeToken<List<Comment>>() {
                }.getType());
                if (reqPage == 1) {
                    adapter.clear();
                }
                adapter.addAll(results);

                // Set only here, after results were added, so the next load-more continues from
                // this page.
                page = reqPage;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Only a failed first page replaces the whole list with the error view; a failed
                // later page keeps the comments already shown.
                if (reqPage == 1) {
                    rv.showError();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, so the refresh spinner stops either way.
                rv.setRefreshing(false);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns RESULT_OK on back, which makes the opus detail screen that started this one
        // refetch the detail.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
