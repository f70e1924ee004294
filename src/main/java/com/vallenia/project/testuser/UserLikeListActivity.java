/*
 * Shows a paged list of users for the user id from the launching intent, ten per page, loaded from
 * a POST endpoint into UserLikeAdapter. The first page loads through the recycler's first-load
 * hook and again on pull-to-refresh; further pages load when the adapter asks for more, using page
 * + 1. getLikeList is the single loader: page 1 replaces the adapter's rows, later pages append,
 * and page records the last index that returned data.
 */
package com.vallenia.project.testuser;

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

public class UserLikeListActivity extends BaseActivity {

    private EasyRecyclerView rv;
    private UserLikeAdapter adapter;
    /**
     * Index of the last page that loaded with data; load-more asks for the one after it.
     */
    private int page;

    private String userid;

    @Override
    protected int getContentLayout() {
        return R.layout.layout_list_with_toolbar;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        userid = getIntent().getStringExtra("userid");
        rv = (EasyRecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UserLikeAdapter(this);
        rv.setAdapterWithProgress(adapter);
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getLikeList(page + 1);
            }
        });
        adapter.setNoMore(R.layout.loadmore_rv_nomore);
        adapter.setError(R.layout.loadmore_rv_error)
                .setOnClickListener(new View.OnClickListener() {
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
        tv_toolbar_tile.setText("点赞列表");
    }

    private void getLikeList(final int index) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("catid",10);
        requestParams.put("userid",userid);
        // index is 1 for the first load and for refresh, and page + 1 for load-more; after page 2
        // succeeds, the next load-more sends 3.
        requestParams.put("page", index);
        requestParams.put("pagesize", 10);
        AsyncHttpClientUtil.post(this, "https://api.drawapp.example/AndroidApi/mtx_other.php?m=was_zambia_list", requestParams, new ResponseHandler(this, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject content) throws JSONException {
                // An empty "data" value, as String.valueOf renders it, ends the load with no rows:
                // page 1 clears the old rows, an empty list is still passed to addAll, and page is
                // not advanced.
                if (TextUtils.isEmpty(String.valueOf(content.get("data")))) {
                    if (index == 1) {
                        adapter.clear();
                    }
                    adapter.addAll(new ArrayList<UserLikeBean>());
                    rv.setRefreshing(false);
                    return;
                }
                JSONArray data = content.getJSONArray("data");
                // Gson maps the JSON array directly to UserLikeBean objects; the TypeToken carries
                // the List element type.
                List<UserLikeBean> userLikeBeans = new Gson().fromJson(data.toString(), new TypeToken<List<UserLikeBean>>() {
                }.getType());
                // Clearing only after parsing means the old rows stay on screen if parsing throws.
                if (index == 1) {
                    adapter.clear();
                }
                adapter.addAll(userLikeBeans);
                // page moves only after rows are added, so a failed load-more asks for the same
                // index again.
                page = index;
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Only a failed first page replaces the list with the error view; a failed later
                // page leaves the loaded rows shown.
                if (index == 1) {
                    rv.showError();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after both success and failure, so the refresh spinner stops
                // either way.
                rv.setRefreshing(false);
            }
        });
    }
}
