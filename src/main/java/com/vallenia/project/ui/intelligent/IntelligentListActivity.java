/*
 * Shows a paged list fetched by POST from one of two endpoints, picked by the intent's "type"
 * extra and filtered by its "keys" extra, with a title built from the "name" extra. initData
 * rejects bad extras, and then the first load, pull-to-refresh and the load-more footer all call
 * getItemList, which asks for ten items per page. A page-1 result replaces the adapter's contents
 * and later pages are appended to it. The page field records the last page that came back with
 * items, so load-more asks for the page after it. initData uses the list view set up in initUi, so
 * initUi has to run first.
 */
package com.vallenia.project.ui.intelligent;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.adapter.IntelligentItemListAdapter;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.IntelligentListItem;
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
 * 用途: 画谱列表数据展示
 **/
public class IntelligentListActivity extends BaseActivity {

    private String keys;
    private int type;
    private EasyRecyclerView rv;
    private IntelligentItemListAdapter adapter;
    /**
     * Last page that loaded with items; it starts at 0 and changes only in the success branch of
     * getItemList.
     */
    private int page;

    @Override
    protected void initUi(Bundle savedInstanceState) {
        rv = (EasyRecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapterWithProgress(adapter = new IntelligentItemListAdapter(this));
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for the page after the last one loaded, e.g. 3 once page 2 has arrived;
                // since page moves only on success, a failed load asks for the same number again.
                getItemList(page + 1);
            }
        });
        adapter.setNoMore(R.layout.loadmore_rv_nomore);
        adapter.setError(R.layout.loadmore_rv_error).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the error footer calls resumeMore so that loading more can be
                        // tried again.
                        adapter.resumeMore();
                    }
                }
        );
    }

    @Override
    protected void initData() {
        type = getIntent().getIntExtra("type", -1);
        keys = getIntent().getStringExtra("keys");
        // A missing type falls back to -1; either that or empty keys closes the screen, and the
        // return skips the first load.
        if (type == -1 || TextUtils.isEmpty(keys)) {
            finish();
            return;
        }

        String name = getIntent().getStringExtra("name");
        tv_toolbar_tile.setText(TextUtils.concat("画谱 - ", name));

        rv.loadFirst(new EasyRecyclerView.FirstUploadListener() {
            @Override
            public void firstUpload() {
                getItemList(1);
            }
        });
    }

    @Override
    protected void initAction() {
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshing restarts at page 1, whose result clears the list before its items are
                // added.
                getItemList(1);
            }
        });
    }

    @Override
    protected int getContentLayout() {
        return R.layout.layout_list_with_toolbar;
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

    private void getItemList(final int searchPage){
        String url = null;
        if (type == 1) {//画材

            url = "https://api.artgallery.example/AndroidApi/matching.php?m=materialslist";
        } else if (type == 2) {//象征
            url = "https://api.artgallery.example/AndroidApi/matching.php?m=symbollist";
        }

        // Only types 1 and 2 map to an endpoint; any other type returns without sending a request.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("key", keys);
        requestParams.put("page",searchPage);
        // Fixed page size of ten items.
        requestParams.put("pagesize", 10);

        AsyncHttpClientUtil.post(this, url, requestParams, new ResponseHandler(this, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject content) throws JSONException {
                // When "data" prints as an empty string there are no items: page 1 still clears
                // the list, an empty list is passed to the adapter as this load's result, and page
                // stays as it was.
                if(TextUtils.isEmpty(String.valueOf(content.get("data")))){
                    if (searchPage == 1) {
                        adapter.clear();
                    }
                    adapter.addAll(new ArrayList<IntelligentListItem>());
                    rv.setRefreshing(false);
                    return;
                }

                JSONObject data = content.getJSONObject("data");
                // Same handling when "data" exists but its "content" prints as empty.
                if(TextUtils.isEmpty(String.valueOf(data.get("content")))){
                    if (searchPage == 1) {
                        adapter.clear();
                    }
                    adapter.addAll(new ArrayList<IntelligentListItem>());
                    rv.setRefreshing(false);
                    return;
                }

                JSONArray contentData = data.getJSONArray("content");
                Gson gson = new Gson();
                // The TypeToken keeps the list's element type, which a plain List.class would lose
                // to erasure, so Gson builds IntelligentListItem objects.
                List<IntelligentListItem> items = gson.fromJson(contentData.toString(), new TypeToken<List<IntelligentListItem>>(){}.getType());

                if (searchPage == 1) {
                    adapter.clear();
                }
                adapter.addAll(items);
                // Recorded only after the items are added, so the next load-more asks for
                // searchPage + 1.
                page = searchPage;
            }

            @Override
            public void onFailure(int status, Header[] header, String content, Throwable throwable) {
                super.onFailure(status, header, content, throwable);
                // Only a failed first page replaces the list with the error view; a failed later
                // page keeps the items already shown.
                if (searchPage == 1) {
                    rv.showError();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops the refresh spinner after success and failure alike.
                rv.setRefreshing(false);
            }
        });
    }
}
