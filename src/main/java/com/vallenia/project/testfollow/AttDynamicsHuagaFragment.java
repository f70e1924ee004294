/*
 * Shows a paged, pull-to-refresh list in an EasyRecyclerView and loads ten items per request from
 * the server. The first load, a pull refresh and reaching the end of the list all go through
 * getDynamicList. For page 1 it clears the adapter before adding items; for later pages it
 * appends. The page field holds the last page that loaded, so load-more asks for the next one, and
 * a failed load leaves it unchanged.
 */
package com.vallenia.project.testfollow;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.bean.AttDynamicsBean;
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

public class AttDynamicsHuagaFragment extends BaseFragment {

    private EasyRecyclerView rv;
    private AttDynamicsItemAdapter adapter;

    /**
     * Index of the last page that loaded successfully, 0 before any. After pages 1 and 2 it is 2,
     * and the next load-more requests page 3.
     */
    private int page;

    @Override
    protected void initUi() {
        rv = (EasyRecyclerView) contentView.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter is assigned inside the call, so setMore, setNoMore and setError below
        // configure the same instance.
        rv.setAdapterWithProgress(adapter = new AttDynamicsItemAdapter(getContext(), 6, 6));
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getDynamicList(page + 1);
            }
        });
        adapter.setNoMore(R.layout.loadmore_rv_nomore);
        // Tapping the error footer hands control back to the adapter's load-more, whose listener
        // above requests page + 1. page does not advance on failure, so that is the page that
        // failed.
        adapter.setError(R.layout.loadmore_rv_error).setOnClickListener(new View.OnClickListener() {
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
                // The initial load starts at page 1, so the adapter is cleared before it is
                // filled.
                getDynamicList(1);
            }
        });
    }

    @Override
    protected void initAction() {
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads from page 1 and replaces the list rather than appending to it.
                getDynamicList(1);
            }
        });
    }

    @Override
    protected int getMainLayout() {
        return R.layout.fragment_huaga_item;
    }

    private void getDynamicList(final int index) {
        RequestParams params = new RequestParams();
        // Pages are 1-based and hold up to 10 items.
        params.put("page", index);
        params.put("pagesize", 10);
        AsyncHttpClientUtil.addAndroidTokenToHeader(getContext());

        AsyncHttpClientUtil.post(getContext(), "https://api.paintshare.example/AndroidApi/mtx_activity.php?m=painting_activity", params, new ResponseHandler(getContext(), false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                // An empty "data" value means no items. On page 1 the old list is cleared and page
                // reset; an empty list is still handed to the adapter, and the spinner is stopped.
                if (TextUtils.isEmpty(String.valueOf(response.get("data")))) {
                    if (index == 1) {
                        adapter.clear();
                        page = 0;
                    }
                    adapter.addAll(new ArrayList<AttDynamicsBean>());
                    rv.setRefreshing(false);
                    return;
                }
                // Reached only when data is not empty. A value here that is not an array makes
                // getJSONArray throw JSONException.
                JSONArray array = response.getJSONArray("data");
                List<AttDynamicsBean> loadData = new Gson().fromJson(array.toString(), new TypeToken<List<AttDynamicsBean>>() {
                }.getType());
                if (index == 1) {
                    adapter.clear();
                }
                adapter.addAll(loadData);
                // page advances only here, after the items have been added.
                page = index;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Only a failed first page replaces the list with the error view.
                if (index == 1) {
                    rv.showError();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops the refresh spinner at the end of each request. This covers successful
                // non-empty loads, which do not stop it themselves.
                rv.setRefreshing(false);
            }
        });
    }
}
