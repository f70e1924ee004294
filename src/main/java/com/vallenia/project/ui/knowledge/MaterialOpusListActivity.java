/*
 * Shows a paged two-column grid of works for one material, which arrives as the "material" intent
 * extra. Pages of 20 are requested by the material id. initData reads the material, sets the
 * toolbar title and triggers the first load of page 1. The adapter's load-more footer requests
 * page + 1, and swipe-to-refresh requests page 1 again. The shared page field records the last
 * page that loaded, so a failed load-more asks for the same page next time. A page-1 result
 * replaces the adapter's items; later pages are appended.
 */
package com.vallenia.project.ui.knowledge;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.adapter.MaterialOpusListAdapter;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.IntelligentMaterialChild;
import com.vallenia.project.bean.MaterialOpus;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.DensityUtil;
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

public class MaterialOpusListActivity extends BaseActivity {

    private EasyRecyclerView rv;
    private MaterialOpusListAdapter adapter;
    private IntelligentMaterialChild material;
    /**
     * Last page whose data was added. It starts at 0 and is set only after a non-empty result, so
     * an empty page or a failure leaves it unchanged.
     */
    private int page;

    @Override
    protected void initUi(Bundle savedInstanceState) {
        rv = (EasyRecyclerView) findViewById(R.id.rv);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The position just past the last data item is the footer (load-more, no-more or
                // error view), and it spans both columns. For example, with 20 items positions
                // 0–19 take one column each and position 20 takes the full width.
                return position == adapter.getCount() ? 2 : 1;
            }
        });
        rv.setLayoutManager(layoutManager);
        // 8dp of spacing, converted to pixels for the current screen density.
        rv.addItemDecoration(new SpaceDecoration(DensityUtil.dp2px(this, 8.0F)));
        rv.setAdapterWithProgress(adapter = new MaterialOpusListAdapter(this));
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getOpusList(page + 1);
            }
        });
        adapter.setNoMore(R.layout.loadmore_rv_nomore);
        // Tapping the error footer resumes loading more. Because page did not advance on the
        // failure, the next onLoadMore requests the same page + 1 again.
        adapter.setError(R.layout.loadmore_rv_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.resumeMore();
            }
        });
    }

    @Override
    protected void initToolbar() {
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialOpusListActivity.this.finish();
            }
        });
        toolbar.setTitleTextColor(getResources().getColor(R.color.textColorPrimary));
    }

    @Override
    protected void initData() {
        // Finishes when the extra is missing. getOpusList also checks for null, so no request goes
        // out without a material.
        material = (IntelligentMaterialChild) getIntent().getSerializableExtra("material");
        if (material == null) {
            finish();
            return;
        }
        toolbar.setTitle(TextUtils.concat("作品 - ", material.getKeyname()));
        rv.loadFirst(new EasyRecyclerView.FirstUploadListener() {
            @Override
            public void firstUpload() {
                getOpusList(1);
            }
        });
    }

    @Override
    protected int getContentLayout() {
        return R.layout.layout_list_with_toolbar;
    }

    @Override
    protected void initAction() {
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getOpusList(1);
            }
        });
    }

    private void getOpusList(final int index) {
        // Without a material id no request is sent and none of the callbacks run.
        if (material == null || TextUtils.isEmpty(material.getId())) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("newsid", material.getId());
        params.put("page", index);
        params.put("pagesize", 20);
        AsyncHttpClientUtil.post(this,
                "https://api.paintshop.example/AndroidApi/publicedit.php?m=publicedit_copyslist",
                params, new ResponseHandler(this, false, "") {
                    @Override
                    protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                        // The data value is turned into text and checked for emptiness. An empty
                        // value adds an empty list, so the adapter is told this load finished with
                        // nothing new, and page stays as it was.
                        if (TextUtils.isEmpty(String.valueOf(response.get("data")))) {
                            if (index == 1) {
                                adapter.clear();
                            }
                            adapter.addAll(new ArrayList<MaterialOpus>());
                            return;
                        }
                        JSONArray jsonArray = response.getJSONArray("data");
                        List<MaterialOpus> list = new Gson().fromJson(jsonArray.toString(),
                                new TypeToken<List<MaterialOpus>>() {
                                }.getType());
                        // Clearing happens only for page 1 and only after a successful parse. A
                        // refresh therefore replaces the items, a load-more appends them, and a
                        // parse error leaves the old items in place.
                        if (index == 1) {
                            adapter.clear();
                        }
                        adapter.addAll(list);
                        // The page is recorded only after its items were added, so load-more
                        // continues from here.
                        page = index;
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        // Only a failed first page switches the list to its full error view; the
                        // handling of later pages is left to the base handler.
                        if (index == 1) {
                            rv.showError();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Stops the refresh spinner after every request, whether it succeeded or
                        // failed.
                        rv.setRefreshing(false);
                    }
                });
    }
}
