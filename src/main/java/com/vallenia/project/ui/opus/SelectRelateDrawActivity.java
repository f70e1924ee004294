/*
 * Shows track records in a pull-to-refresh list with load-more, error and no-more footers, fetched
 * page by page from the examine_list endpoint. initData triggers the first load, a swipe refresh
 * reloads page 1, and the adapter's load-more callback asks for the page after the one stored in
 * page. Each response is parsed with Gson into MyTrack objects. Items whose catid is "6" are
 * collected and given to the adapter through setData, and the tracks themselves are appended with
 * addAll.
 */
package com.vallenia.project.ui.opus;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.base.NeedLoginActivity;
import com.vallenia.project.bean.MyTrack;
import com.vallenia.project.bean.TrackItem;
import com.vallenia.project.testpersonalcenter.track.MyTrackListAdapter2;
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
 * 选择关联画谱
 */
public class SelectRelateDrawActivity extends NeedLoginActivity {

    private EasyRecyclerView rv;
    private MyTrackListAdapter2 adapter;
    /**
     * Last page that was parsed successfully. It is written only after a response parses, so a
     * failed request leaves it unchanged and the next load-more asks for the same page again.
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
        adapter = new MyTrackListAdapter2(this, true);
        rv.setAdapterWithProgress(adapter);
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getTrackList(page + 1);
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
    protected void initToolbar() {
        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_toolbar_tile.setText("选择关联画谱");
    }

    @Override
    protected void initData() {
        // The first request, for page 1, is made through loadFirst's callback.
        rv.loadFirst(new EasyRecyclerView.FirstUploadListener() {
            @Override
            public void firstUpload() {
                getTrackList(1);
            }
        });
    }

    @Override
    protected void initAction() {
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1, and the response handler clears the adapter before
                // adding the new rows.
                getTrackList(1);
            }
        });
    }

    private void getTrackList(final int page) {
        if (page > 1) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    adapter.addAll(new ArrayList<MyTrack>());
                    rv.setRefreshing(false);
                }
            });
            return;
        }
        RequestParams params = new RequestParams();
        params.put("page", page);
        // Each request asks for 10 records.
        params.put("pagesize", 10);
        AsyncHttpClientUtil.post(this, "https://api.paintapp.example/AndroidApi/other.php?m=examine_list", params, new ResponseHandler(this, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject body) throws JSONException {
                // When "data" turns into an empty string, nothing is parsed. Page 1 is cleared,
                // and an empty batch is added so the adapter still receives a result. body.get
                // throws JSONException if the key is absent.
                if (TextUtils.isEmpty(String.valueOf(body.get("data")))) {
                    if (page == 1) {
                        adapter.clear();
                    }
                    adapter.addAll(new ArrayList<MyTrack>());
                    rv.setRefreshing(false);
                    return;
                }
                JSONArray data = body.getJSONArray("data");
                Gson gson = new Gson();
                // The TypeToken subclass keeps the generic type, so Gson builds a List<MyTrack>
                // rather than a list of maps.
                List<MyTrack> list = gson.fromJson(data.toString(), new TypeToken<List<MyTrack>>() {
                }.getType());

                // Only page 1 clears the adapter, so any later page appends to the rows already
                // shown.
                if (page == 1) {
                    adapter.clear();
                }
                List<TrackItem> drawItems = new ArrayList<TrackItem>();
                //设置轨迹时间
                for (MyTrack track : list) {
                    TrackItem item = new TrackItem();
                    item.setAddtime(track.getAddtimest());

                    // Only entries with catid "6" from each track's list are kept for setData.
                    for (TrackItem trackItem : track.getList()) {
                        if (TextUtils.equals(trackItem.getCatid(), "6")) {
                            drawItems.add(trackItem);
                        }
                    }
                }
                // setData receives the filtered catid-6 items, while addAll appends the whole
                // tracks as rows.
                adapter.setData(drawItems);
                adapter.addAll(list);

                // The outer-class reference is needed because the parameter named page shadows the
                // field.
                SelectRelateDrawActivity.this.page = page;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // The full-screen error view appears only when the first page fails. Later
                // failures leave the rows already loaded in place.
                if (page == 1) {
                    rv.showError();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after both success and failure, so the refresh spinner always
                // stops here.
                rv.setRefreshing(false);
            }
        });
    }
}
