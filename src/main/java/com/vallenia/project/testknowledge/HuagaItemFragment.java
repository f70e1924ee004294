/*
 * Shows the drawings linked to one material in a paged single-column list, 20 items per page. The
 * material comes from the constructor or, when that is absent, from the host activity's "material"
 * extra. Every fetch goes through getDrawList: first load and refresh ask for page 1, and
 * load-more asks for the page after the last one that returned data. A page-1 response replaces
 * the list, later pages are appended, and an empty page ends loading.
 */
package com.vallenia.project.testknowledge;

import android.annotation.SuppressLint;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.bean.Draw;
import com.vallenia.project.bean.IntelligentMaterialChild;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.recyclerview.EasyRecyclerView;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
import com.vallenia.project.widget.support.CommonListDecoration;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"NewApi", "ValidFragment"})
public class HuagaItemFragment extends BaseFragment {

    private EasyRecyclerView rv;
    private HuagaItemAdapter adapter;
    private IntelligentMaterialChild material;
    // Last page that came back with data; it starts at 0 and is set only on success. A failed or
    // empty page leaves it unchanged, so the next load-more asks for the same next page again.
    private int page;

    // No-argument constructor used when the system recreates the fragment; material stays null
    // until initData reads it from the intent.
    public HuagaItemFragment() {
    }

    public HuagaItemFragment(IntelligentMaterialChild material) {
        this.material = material;
    }

    @Override
    protected int getMainLayout() {
        return R.layout.fragment_huaga_item;
    }

    @Override
    protected void initUi() {
        rv = (EasyRecyclerView) contentView.findViewById(R.id.rv);
        // A grid with one column lays items out as a vertical list.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 1);
        rv.setLayoutManager(manager);
        rv.setAdapterWithProgress(adapter = new HuagaItemAdapter(getContext()));
        rv.addItemDecoration(new CommonListDecoration());
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Example: once page 2 has loaded, page is 2 and this requests page 3.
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
        // A fragment the system recreated has no material; the screen's "material" extra holds it.
        if (material == null) {
            material = (IntelligentMaterialChild) getActivity().getIntent().getSerializableExtra("material");
        }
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

    //获取智能物料下相关画谱
    private void getDrawList(final int index) {
        // Without a material id there is nothing to ask for, so no request is sent.
        if (material == null || TextUtils.isEmpty(material.getId())) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("newsid", material.getId());
        params.put("page", index);
        params.put("pagesize", 20);
        AsyncHttpClientUtil.post(getContext(), "https://api.paintshare.example/AndroidApi/publicedit.php?m=publicedit_paintlist", params, new ResponseHandler(getContext(), false, "") {

            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                // An empty "data" value adds an empty page (after clearing the list on page 1),
                // which the adapter treats as no more items. page stays unchanged.
                if (TextUtils.isEmpty(String.valueOf(response.get("data")))) {
                    if (index == 1) {
                        adapter.clear();
                    }
                    adapter.addAll(new ArrayList<Draw>());
                    return;
                }
                JSONArray data = response.getJSONArray("data");
                List<Draw> list = new Gson().fromJson(data.toString(), new TypeToken<List<Draw>>() {
                }.getType());
                // Page 1 comes from first load or refresh, so it replaces the list; higher pages
                // are appended.
                if (index == 1) {
                    adapter.clear();
                }
                adapter.addAll(list);
                // Set only after the items have been added, so the next load-more asks for index +
                // 1.
                page = index;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Only a failed first page shows the full error view; items already loaded from
                // earlier pages stay on screen.
                if (index == 1) {
                    rv.showError();
                }
            }

            @Override
            public void onFinish() {
                // onFinish follows both success and failure, so the refresh indicator stops in
                // either case.
                super.onFinish();
                rv.setRefreshing(false);
            }
        });
    }

}
