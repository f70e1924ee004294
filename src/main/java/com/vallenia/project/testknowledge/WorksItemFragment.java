/*
 * Loads pages of MaterialOpus items for one IntelligentMaterialChild from a POST endpoint and
 * shows them through a WorksItemAdapter in a two-column EasyRecyclerView. Page 1 is requested
 * through loadFirst and again on pull-to-refresh; later pages come from the adapter's load-more
 * callback. All three paths go through getOpusList, which clears the list for page 1 and appends
 * for any other page. The page field holds the last page that returned a data array, so load-more
 * asks for page + 1. initData and initAction use the rv and adapter that initUi creates.
 */
package com.vallenia.project.testknowledge;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.bean.IntelligentMaterialChild;
import com.vallenia.project.bean.MaterialOpus;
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

public class WorksItemFragment extends BaseFragment {
    private WorksItemAdapter adapter;
    private EasyRecyclerView rv;
    /**
     * Last page whose data array was added. It stays 0 until the first success, so an earlier
     * load-more asks for page 1.
     */
    private int page;
    private IntelligentMaterialChild material;

    public WorksItemFragment() {
    }

    /**
     * Stores the material directly; initData falls back to the activity extra only when this is
     * null.
     */
    public WorksItemFragment(IntelligentMaterialChild material) {
        this.material = material;
    }

    @Override
    protected void initUi() {
        rv = (EasyRecyclerView) contentView.findViewById(R.id.rv);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(),2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items take one of the two spans each. The row at position getCount(), just after
                // the last item, spans both columns; with 20 items, position 20 is full width.
                return position==adapter.getCount() ? 2 : 1;
            }
        });
        rv.setLayoutManager(gridLayoutManager);
        adapter = new WorksItemAdapter(getContext());
        rv.setAdapterWithProgress(adapter);
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for the page after the last one that loaded.
                getOpusList(page + 1);
            }
        });
        adapter.setNoMore(R.layout.loadmore_rv_nomore);

        // Tapping the error footer calls resumeMore, so the user can retry the page that failed.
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
        // The first request goes through loadFirst rather than being sent directly here.
        rv.loadFirst(new EasyRecyclerView.FirstUploadListener() {
            @Override
            public void firstUpload() {
                getOpusList(1);
            }
        });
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

    @Override
    protected int getMainLayout() {
        return R.layout.fragment_works_item;
    }

    private void getOpusList(final int index) {
        // Without a material id no request is sent, and the list keeps whatever it already shows.
        if (material==null || TextUtils.isEmpty(material.getId())) return;
        RequestParams params = new RequestParams();
        params.put("newsid",material.getId());
        params.put("page",index);
        // Every request asks for 20 items per page.
        params.put("pagesize",20);

        AsyncHttpClientUtil.post(getContext(), "https://api.paintapp.example/AndroidApi/publicedit.php?m=publicedit_copyslist", params, new ResponseHandler(getContext(),false,"") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                // An empty "data" string counts as no items. Page 1 clears the list, the empty
                // addAll still runs, and page is not advanced.
                if (TextUtils.isEmpty(String.valueOf(response.get("data")))) {
                    if (index==1){
                        adapter.clear();
                    }
                    adapter.addAll(new ArrayList<MaterialOpus>());
                    return;
                }
                // From here "data" must be a JSON array; any other value makes getJSONArray throw
                // JSONException.
                JSONArray jsonArray = response.getJSONArray("data");

                Gson gson = new Gson();
                List<MaterialOpus> data = gson.fromJson(jsonArray.toString(), new TypeToken<List<MaterialOpus>>() {}.getType());
                // Clearing waits until parsing has succeeded, so a page-1 response that fails to
                // parse leaves the old items in place.
                if (index==1){
                    adapter.clear();
                }
                adapter.addAll(data);

                // Set only after the items were added, so a failed or empty page is asked for
                // again on the next load-more.
                page = index;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Only a failed first page replaces the list with the error view; a later failure
                // leaves the loaded items visible.
                if (index==1){
                    rv.showError();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, so the pull-to-refresh spinner stops in
                // either case.
                rv.setRefreshing(false);
            }
        });
    }
}
