/*
 * Shows a paged list of news items, ten per page, in an EasyRecyclerView with pull-to-refresh and
 * a load-more footer. initUi builds the views and footers, initData starts the first load, and
 * initAction wires refresh, and each of these ends in getNewsList with a page index. The page
 * field records the last page that loaded. Load-more asks for page + 1, while the first load and
 * refresh ask for 1, which clears the adapter before the new items are added. A failed first page
 * switches the list to its error view, and every request ends by stopping the refresh spinner.
 */
package com.vallenia.project.ui.news;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.adapter.NewsListAdapter;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.News;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.recyclerview.EasyRecyclerView;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListActivity extends BaseActivity {
    private NewsListAdapter adapter;
    private EasyRecyclerView rv;

    /**
     * The last page index that loaded. It is 0 before any load and is set only after a page's
     * items are added, so a failed request leaves it as it was and the next load-more asks for the
     * same page again. For example, after pages 1 and 2 load, page is 2 and load-more requests 3.
     */
    private int page;

    @Override
    protected void initUi(Bundle savedInstanceState) {
        rv = (EasyRecyclerView) findViewById(R.id.rv);

        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NewsListAdapter(this);

        rv.setAdapterWithProgress(adapter);

        // The load-more callback always asks for the page after the last one that loaded.
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getNewsList(page + 1);
            }
        });

        adapter.setNoMore(R.layout.loadmore_rv_nomore);

        // Tapping the error footer calls resumeMore so that loading more can be tried again.
        adapter.setError(R.layout.loadmore_rv_error)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.resumeMore();
                    }
                });
    }

    @Override
    protected int getContentLayout() {
        return R.layout.layout_list_with_toolbar;
    }

    @Override
    protected void initData() {
        rv.loadFirst(new EasyRecyclerView.FirstUploadListener() {
            @Override
            public void firstUpload() {
                getNewsList(1);
            }
        });
    }

    @Override
    protected void initAction() {
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNewsList(1);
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

        tv_toolbar_tile.setText("知识");
    }

    private void getNewsList(final int index) {
        RequestParams params = new RequestParams();
        params.put("page", index);
        params.put("pagesize", 10);

        AsyncHttpClientUtil.post(this, "https://api.paintapp.example/AndroidApi/knowledge.php?m=knowledge_list", params, new ResponseHandler(this, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                // The reply's data array is turned back into text and parsed by Gson into News
                // objects.
                JSONArray data = response.getJSONArray("data");
                Gson gson = new Gson();
                List<News> list = gson.fromJson(data.toString(), new TypeToken<List<News>>() {
                }.getType());

                // Page 1, from the first load or from refresh, replaces the whole list, and later
                // pages append to it.
                if (index == 1) {
                    adapter.clear();
                }

                adapter.addAll(list);
                page = index;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Only a failed first page replaces the view with the error state. If a later page
                // fails, the items already loaded stay shown.
                if (index == 1) {
                    rv.showError();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // This runs after the request ends, whether it succeeded or failed, so the
                // pull-to-refresh spinner is always stopped.
                rv.setRefreshing(false);
            }
        });

    }
}
