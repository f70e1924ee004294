/*
 * Lists drawings similar to a given one, requesting them ten per page with the drawId extra and
 * appending each page to the adapter. Page 1, from the first load or a pull-to-refresh, replaces
 * the rows, while load-more asks for the page after the stored one. The stored page changes only
 * after a page parses, and the activity closes at once when no drawId is supplied.
 */
package com.vallenia.project.ui.draw;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.adapter.DrawSimilarListAdapter;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.DrawSimilar;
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

public class DrawSimilarListActivity extends BaseActivity {
    private EasyRecyclerView rv;
    private DrawSimilarListAdapter adapter;
    private String drawId;
    /**
     * Highest page number that parsed; it starts at 0, so a load-more before any success would ask
     * for page 1.
     */
    private int page;


    @Override
    protected void initUi(Bundle savedInstanceState) {
        rv = (EasyRecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapterWithProgress(adapter = new DrawSimilarListAdapter(this));
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Example: once pages 1 and 2 have loaded, page is 2 and this call requests page
                // 3.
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
        drawId = getIntent().getStringExtra("drawId");
        if (TextUtils.isEmpty(drawId)) {
            // Closing here also skips setting the title and starting the first load.
            finish();
            return;
        }

        String drawTitle = getIntent().getStringExtra("drawTitle");
        // The title is a fixed prefix joined to the drawTitle extra; TextUtils.concat returns a
        // CharSequence that setText accepts directly.
        tv_toolbar_tile.setText(TextUtils.concat("相似画谱 - ", drawTitle));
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
    protected int getContentLayout() {
        return R.layout.layout_list_with_toolbar;
    }

    @Override
    protected void initToolbar() {
        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawSimilarListActivity.this.finish();
            }
        });
    }

    private void getDrawList(final int page) {
        RequestParams params = new RequestParams();
        params.put("id", drawId);
        params.put("page", page);
        params.put("pagesize", 10);
        AsyncHttpClientUtil.post(this, "https://api.paintapp.example/AndroidApi/friends.php?m=similar", params, new ResponseHandler(this, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject rootObj) throws JSONException {
                // An empty string form of "data" means no more rows: page 1 still has its old rows
                // cleared, a zero-item list is added, and the stored page is left unchanged. A
                // missing key makes get throw.
                if (TextUtils.isEmpty(String.valueOf(rootObj.get("data")))) {
                    if (page == 1) {
                        adapter.clear();
                    }
                    adapter.addAll(new ArrayList<DrawSimilar>());
                    rv.setRefreshing(false);
                    return;
                }
                JSONArray jsonArray = rootObj.getJSONArray("data");
                Gson mGson = new Gson();
                // Gson needs the anonymous TypeToken subclass to recover List<DrawSimilar>; a
                // plain List.class would give untyped maps.
                List<DrawSimilar> list = mGson.fromJson(jsonArray.toString(),
                        new TypeToken<List<DrawSimilar>>() {
                        }.getType());
                if (page == 1) {
                    adapter.clear();
                }
                adapter.addAll(list);
                // Written through the outer instance because the parameter named page hides the
                // field.
                DrawSimilarListActivity.this.page = page;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // After a later page fails, the loaded rows remain; only a page-1 failure replaces
                // them with the error view.
                if (page == 1) {
                    rv.showError();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish follows both outcomes, so the refresh indicator is turned off whether
                // the request succeeded or failed.
                rv.setRefreshing(false);
            }
        });
    }
}
