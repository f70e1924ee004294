/*
 * Shows the drawings for one material in a two-column grid, with pull-to-refresh and load-more.
 * initData reads the "material" extra, sets the toolbar title, and requests page 1 through
 * loadFirst. Pull-to-refresh also requests page 1, and load-more requests page + 1. getDrawList
 * posts the material id, the page index and a page size of 20, and logs the request. On success it
 * clears the list for page 1 or appends for later pages, then records the page. A failure on page
 * 1 shows the error view, and each request ends by stopping the refresh spinner.
 */
package com.vallenia.project.ui.knowledge;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.adapter.MaterialDrawListAdapter;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.Draw;
import com.vallenia.project.bean.IntelligentMaterialChild;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.LogUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.recyclerview.EasyRecyclerView;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
import com.vallenia.project.widget.recyclerview.decoration.SpaceDecoration;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaterialDrawListActivity extends BaseActivity {
    /**
     * Last page that returned a parsed list. It stays unchanged after an empty or failed response,
     * so load-more retries the same page.
     */
    private int page;

    private EasyRecyclerView rv;
    private MaterialDrawListAdapter adapter;
    private IntelligentMaterialChild material;

    @Override
    protected void initUi(Bundle savedInstanceState) {
        rv = (EasyRecyclerView) findViewById(R.id.rv);
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        // The position equal to adapter.getCount() spans both columns, and every other position
        // takes one. With 20 items, positions 0 to 19 get span 1 and position 20 gets span 2.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == adapter.getCount() ? 2 : 1;
            }
        });
        rv.setLayoutManager(manager);
        // Adds 8dp of spacing between the grid items.
        rv.addItemDecoration(new SpaceDecoration(DensityUtil.dp2px(this, 8F)));
        // The adapter is assigned inside the call so the span lookup and the listeners can refer
        // to it.
        rv.setAdapterWithProgress(adapter = new MaterialDrawListAdapter(this));
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getDrawList(page + 1);
            }
        });
        adapter.setNoMore(R.layout.loadmore_rv_nomore);
        adapter.setError(R.layout.loadmore_rv_error)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the error footer asks the adapter to resume loading more, which
                        // leads back to onLoadMore and another page + 1 request.
                        adapter.resumeMore();
                    }
                });
    }

    @Override
    protected void initData() {
        material = (IntelligentMaterialChild) getIntent().getSerializableExtra("material");
        // Without a material there is no id to query, so the activity closes instead of starting
        // the first load.
        if (material == null) finish();
        else {
            // Uses the toolbar's own title, whose colour and back icon are set in initToolbar.
            toolbar.setTitle(TextUtils.concat("画谱 - ", material.getKeyname()));
            rv.loadFirst(new EasyRecyclerView.FirstUploadListener() {
                @Override
                public void firstUpload() {
                    getDrawList(1);
                }
            });
        }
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
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setTitleTextColor(getResources().getColor(R.color.textColorPrimary));
    }

    @Override
    protected int getContentLayout() {
        return R.layout.layout_list_with_toolbar;
    }

    private void getDrawList(final int index) {
        // Guards refresh and load-more calls that could arrive without a usable material id.
        if (material == null || TextUtils.isEmpty(material.getId())) return;
        final RequestParams params = new RequestParams();
        params.put("newsid", material.getId());
        params.put("page", index);
        // Twenty items per page.
        params.put("pagesize", 20);
        // Logs the endpoint and the request parameters for debugging.
        LogUtil.d(MaterialDrawListActivity.this,"getDrawList","url=https://api.artshop.example/AndroidApi/publicedit.php?m=publicedit_paintlist");
        LogUtil.d(MaterialDrawListActivity.this,"getDrawList","params="+params);
        AsyncHttpClientUtil.post(this, "https://api.artshop.example/AndroidApi/publicedit.php?m=publicedit_paintlist", params, new ResponseHandler(this, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                // When the string form of "data" is empty, page 1 clears the list and an empty
                // list is appended, with page left unchanged.
                if (TextUtils.isEmpty(String.valueOf(response.get("data")))) {
                    if (index == 1) {
                        adapter.clear();
                    }
                    adapter.addAll(new ArrayList<Draw>());
                } else {
                    // Here "data" is read as an array, which Gson maps straight to a list of Draw
                    // objects.
                    JSONArray jsonArray = response.getJSONArray("data");
                    List<Draw> drawList = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<Draw>>() {}.getType());
                    if (index == 1) {
                        adapter.clear();
                    }
                    adapter.addAll(drawList);
                    // Recorded only after the rows are added, so the next load-more asks for index
                    // + 1.
                    page = index;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Only the first page replaces the list with the error view. A failed later page
                // leaves the already loaded drawings in place.
                if (index == 1) {
                    rv.showError();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, so the spinner stops either way.
                rv.setRefreshing(false);
            }
        });
    }

}
