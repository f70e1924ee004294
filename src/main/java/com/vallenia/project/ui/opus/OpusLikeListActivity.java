/*
 * Lists the users who liked one opus, ten per page, using the same paging scheme as the comment
 * list. initData reads the opus id and owner id from the intent, closing the screen if either is
 * missing. It then titles the toolbar with the opus content and loads page 1. Pull-to-refresh
 * reloads page 1, and the load-more footer requests the next page. getLikeList sends the opus as
 * newsid and the owner as tuserid, replaces the list for page 1, appends for later pages, and
 * advances page only after a non-empty page has been added.
 */
package com.vallenia.project.ui.opus;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.adapter.FriendListAdapter;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.Friend;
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

public class OpusLikeListActivity extends BaseActivity {
    private EasyRecyclerView rv;
    private FriendListAdapter adapter;
    private String opusId;
    private String userId;

    /**
     * Last page that came back with data. Load-more requests page + 1, so a failed request is
     * retried with the same number.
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
        rv.setAdapterWithProgress(adapter = new FriendListAdapter(this));

        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getLikeList(page + 1);
            }
        });

        adapter.setNoMore(R.layout.loadmore_rv_nomore);

        // Tapping the error footer calls resumeMore so the adapter tries loading more again.
        adapter.setError(R.layout.loadmore_rv_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.resumeMore();
            }
        });
    }

    @Override
    protected void initData() {
        opusId = getIntent().getStringExtra("opusId");
        userId = getIntent().getStringExtra("userId");
        // Both ids are sent with every request, so the screen closes when either is missing.
        if (TextUtils.isEmpty(opusId) || TextUtils.isEmpty(userId)) {
            finish();
            return;
        }

        String opusContent = getIntent().getStringExtra("opusContent");
        // The title is the fixed prefix followed by the opus content passed in by the caller.
        toolbar.setTitle(TextUtils.concat("点赞 - ", opusContent));
        rv.loadFirst(new EasyRecyclerView.FirstUploadListener() {
            @Override
            public void firstUpload() {
                getLikeList(1);
            }
        });
    }

    @Override
    protected void initAction() {
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getLikeList(1);
            }
        });
    }

    @Override
    protected void initToolbar() {
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black_24dp);
        toolbar.setTitleTextColor(getResources().getColor(R.color.textColorPrimary));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Fetches one page of likes. For example, after the first load page is 1; scrolling to the end
     * calls this with 2, and page becomes 2 only if that page has data.
     */
    private void getLikeList(final int reqPage) {

        RequestParams params = new RequestParams();
        params.put("catid", 61);
        params.put("newsid", opusId);
        params.put("tuserid",  userId);
        params.put("page", reqPage);
        params.put("pagesize", 10);

        AsyncHttpClientUtil.post(this, "https://api.opus.example/AndroidApi/other.php?m=was_zambialist", params, new ResponseHandler(this, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject js) throws JSONException {
                String data = String.valueOf(js.get("data"));
                // An empty "data" value ends the list. Page 1 is cleared, addAll gets an empty
                // list so the adapter still receives a result, and page stays as it was.
                if (TextUtils.isEmpty(data)) {
                    if (reqPage == 1) {
                        adapter.clear();
                    }
                    adapter.addAll(new ArrayList<Friend>());
                    rv.setRefreshing(false);
                    return;
                }

                JSONArray jsonArray = js.getJSONArray("data");
                Gson gson = new Gson();
                List<Friend> friends = gson.fromJson(jsonArray.toString(), new TypeToken<List<Friend>>() {
                }.getType());

                // A first-page result replaces the rows, so pull-to-refresh shows fresh data
                // instead of duplicates.
                if (reqPage == 1) {
                    adapter.clear();
                }
                adapter.addAll(friends);
                page = reqPage;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Only a failed first page switches the whole view to its error state; rows
                // already loaded stay visible when a later page fails.
                if (reqPage == 1) {
                    rv.showError();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops the refresh spinner after both success and failure.
                rv.setRefreshing(false);
            }
        });
    }
}
