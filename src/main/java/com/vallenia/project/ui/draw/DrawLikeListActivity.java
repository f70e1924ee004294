/*
 * Shows a paged list of the users who liked one drawing, fetching ten entries per request from a
 * server endpoint. The drawing id and owner id come from intent extras, and the activity closes
 * itself if either is missing. Page 1 is requested on first load and on pull-to-refresh. Each
 * load-more asks for the page after the last one that came back with rows. The page field links
 * these paths, and only a successful, non-empty response moves it forward.
 */
package com.vallenia.project.ui.draw;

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

public class DrawLikeListActivity extends BaseActivity {
    /**
     * Both ids come from the launching intent and are sent with every page request; initData
     * finishes the activity before any request if either is null or empty.
     */
    private String drawId;
    private String userId;

    private EasyRecyclerView rv;
    private FriendListAdapter adapter;

    /**
     * Index of the last page that returned rows; it stays 0 until the first such response arrives.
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
                // Asks for page + 1; if page 2 is loaded and page 3 comes back empty, page stays
                // 2, so the next load-more asks for page 3 again.
                getLikeList(page + 1);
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
        drawId = getIntent().getStringExtra("drawId");
        userId = getIntent().getStringExtra("userId");

        if (TextUtils.isEmpty(drawId) || TextUtils.isEmpty(userId)) {
            finish();
            return;
        }
        String drawTitle = getIntent().getStringExtra("drawTitle");
        tv_toolbar_tile.setText(TextUtils.concat("点赞 - ", drawTitle));

        // rv must already be built by initUi when this runs; the first page is fetched through the
        // recycler view's first-load hook rather than directly.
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
        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Requests one page of likes: index 1 replaces the list contents and any higher index appends;
     * catid is fixed and pagesize is 10 for every call.
     */
    private void getLikeList(final int index) {
        RequestParams params = new RequestParams();
        params.put("catid", 6);
        params.put("newsid", drawId);
        params.put("tuserid", userId);
        params.put("page", index);
        params.put("pagesize", 10);

        AsyncHttpClientUtil.post(this, "https://api.drawapp.example/AndroidApi/other.php?m=was_zambialist", params, new ResponseHandler(this, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                // A data field holding an empty string means no rows: a first-page request clears
                // the adapter, an empty batch is still passed to addAll, and page is left
                // unchanged.
                if (TextUtils.isEmpty(String.valueOf(response.get("data")))) {
                    if (index == 1) {
                        adapter.clear();
                    }
                    adapter.addAll(new ArrayList<Friend>());
                    rv.setRefreshing(false);
                    return;
                }
                // Otherwise data must be a JSON array; getJSONArray throws JSONException when it
                // is not, and page is not advanced.
                JSONArray jsonArray = response.getJSONArray("data");
                List<Friend> likeList = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<Friend>>() {
                }.getType());

                // Clearing only after parsing keeps the old rows on screen until a refreshed first
                // page has been decoded.
                if (index == 1) {
                    adapter.clear();
                }
                adapter.addAll(likeList);
                page = index;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Only a failed first page switches the list to its error view; a failed later
                // page leaves the rows already shown in place.
                if (index == 1) {
                    rv.showError();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success and failure alike, so the refresh spinner stops however the
                // request ends.
                rv.setRefreshing(false);
            }
        });
    }
}
