/*
 * Shows the paged comment list for one material, with pull-to-refresh and load-more. initData
 * reads the "material" extra, titles the toolbar, and requests page 1 through loadFirst.
 * Pull-to-refresh also requests page 1, and load-more requests page + 1. getCommentList posts the
 * material id, the page index and a page size of 10. On success it clears the list for page 1 or
 * appends for later pages, then records the page number. A failure on page 1 switches the list to
 * its error view, and each request ends by stopping the refresh spinner.
 */
package com.vallenia.project.ui.knowledge;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.adapter.MaterialCommentListAdapter;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.IntelligentMaterialChild;
import com.vallenia.project.bean.MaterialDetail;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.recyclerview.EasyRecyclerView;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展示素材的评论
 */
public class MaterialCommentListActivity extends BaseActivity {
    /**
     * Index of the last page that loaded with data. It only advances in the success branch that
     * parses a list, so a failed or empty load-more asks for the same page next time.
     */
    private int page;

    private EasyRecyclerView rv;
    private MaterialCommentListAdapter adapter;
    private IntelligentMaterialChild material;

    @Override
    protected void initUi(Bundle savedInstanceState) {
        rv = (EasyRecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is assigned inside this call so the listeners registered just below can
        // refer to it.
        rv.setAdapterWithProgress(adapter = new MaterialCommentListAdapter(this));
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Requests the page after the last one recorded. With page at 2, this asks for
                // page 3.
                getCommentList(page + 1);
            }
        });
        adapter.setNoMore(R.layout.loadmore_rv_nomore);
        adapter.setError(R.layout.loadmore_rv_error)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the error footer asks the adapter to resume loading more, which
                        // leads back to onLoadMore and the same page + 1 request.
                        adapter.resumeMore();
                    }
                });
    }

    @Override
    protected void initData() {
        material = (IntelligentMaterialChild) getIntent().getSerializableExtra("material");
        // Without a material there is nothing to query, so the activity closes and skips the first
        // load.
        if (material == null) finish();
        else {
            tv_toolbar_tile.setText(TextUtils.concat("大家说 - ", material.getKeyname()));
            rv.loadFirst(new EasyRecyclerView.FirstUploadListener() {
                @Override
                public void firstUpload() {
                    getCommentList(1);
                }
            });
        }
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
                finish();
            }
        });
    }

    @Override
    protected int getContentLayout() {
        return R.layout.layout_list_with_toolbar;
    }

    private void getCommentList(final int index) {
        // Guards refresh and load-more calls that could arrive without a usable material id.
        if (material == null || TextUtils.isEmpty(material.getId())) return;
        final RequestParams params = new RequestParams();
        params.put("newsid", material.getId());
        params.put("page", index);
        params.put("pagesize", 10);
        AsyncHttpClientUtil.post(this, "https://api.artshop.example/AndroidApi/publicedit.php?m=publicedit_list", params, new ResponseHandler(this, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                // Tests the string form of "data" for emptiness. In that case page 1 clears the
                // list, an empty list is appended, and page stays unchanged.
                if (TextUtils.isEmpty(String.valueOf(response.get("data")))) {
                    if (index == 1) adapter.clear();
                    adapter.addAll(new ArrayList());
                    rv.setRefreshing(false);
                } else {
                    // Otherwise "data" is read as an object and mapped by Gson to MaterialDetail,
                    // whose list supplies the rows.
                    JSONObject jsonObject = response.getJSONObject("data");
                    MaterialDetail materialDetail = new Gson().fromJson(jsonObject.toString(), MaterialDetail.class);
                    if (index == 1) {
                        adapter.clear();
                    }
                    adapter.addAll(materialDetail.getList());
                    // Recorded only after the rows are added, so load-more continues from here.
                    page = index;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Only the first page replaces the list with the error view. A failed later page
                // leaves the already loaded rows in place.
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
