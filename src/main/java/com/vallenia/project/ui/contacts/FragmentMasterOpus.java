/*
 * Shows a pull-to-refresh list of Master items loaded by one POST request that carries no
 * parameters. initUi builds the list and its footers, initData starts the first load and also
 * installs the scroll-direction forwarding, and initAction wires only pull-to-refresh; every load
 * goes through getMasterList. Page 1 is the only page fetched from the server, while later pages
 * resolve locally to an empty batch after 500 ms. The page field carries the last loaded page from
 * the response handler to the load-more callback.
 */
package com.vallenia.project.ui.contacts;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.adapter.MasterListAdapter;
import com.vallenia.project.base.BaseFragmentWithScroll;
import com.vallenia.project.bean.Master;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.recyclerview.EasyRecyclerView;
import com.vallenia.project.widget.recyclerview.RecyclerViewDetector;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMasterOpus extends BaseFragmentWithScroll {

    private MasterListAdapter adapter;
    private EasyRecyclerView rv;
    /**
     * Last page that parsed successfully: 0 before the first success and 1 afterwards, since no
     * other page is ever requested. Load-more asks for page + 1, which makes a real request only
     * while this is still 0.
     */
    private int page;

    @Override
    protected void initUi() {
        rv = contentView.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.setAdapterWithProgress(adapter = new MasterListAdapter(getActivity()));
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getMasterList(page + 1);
            }
        });
        adapter.setNoMore(R.layout.loadmore_rv_nomore);
        // A tap on the error footer resumes loading through the adapter rather than by calling
        // getMasterList.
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
                getMasterList(1);
            }
        });
        // In this class the scroll forwarding is installed in initData, right after loadFirst, so
        // it exists only once initData has run. listener may be null and is checked on each event.
        rv.setOnScrollListener(new RecyclerViewDetector(DensityUtil.dp2px(getActivity(), 16)) {
            @Override
            protected void onScrollUp() {
                if (listener != null) {
                    listener.scrollUp();
                }
            }

            @Override
            protected void onScrollDown() {
                if (listener != null) {
                    listener.scrollDown();
                }
            }
        });
    }

    @Override
    protected void initAction() {
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMasterList(1);
            }
        });
    }

    @Override
    public int getMainLayout() {
        return R.layout.layout_list_with_no_toolbar;
    }

    /**
     * Returns without effect when the fragment is detached. For index 1 it posts to the server and
     * replaces the rows. For index 2 it makes no request: it waits 500 ms, adds an empty list and
     * stops the spinner.
     */
    private void getMasterList(final int index) {
        if (getActivity() == null) {
            return;
        }
        if (index != 1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.addAll(new ArrayList<Master>());
                    rv.setRefreshing(false);
                }
            }, 500);
            return;
        }

        final RequestParams rp = new RequestParams();

        AsyncHttpClientUtil.post(getActivity(), "https://api.drawapp.example/AndroidApi/painting.php?m=copys_active", rp, new ResponseHandler(getActivity(), false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                if (getActivity() == null) {
                    return;
                }
                // response.get throws JSONException when data is absent. A data value that prints
                // as empty empties the list on page 1 and leaves it unchanged on later pages. Any
                // other non-array value makes getJSONArray throw.
                if(TextUtils.isEmpty(String.valueOf(response.get("data")))) {
                    if (index == 1) {
                        adapter.clear();
                    }
                    return;
                }

                JSONArray jsonArray = response.getJSONArray("data");
                // TypeToken preserves the generic element type, so Gson yields Master instances
                // rather than generic maps.
                Type type = new TypeToken<List<Master>>(){}.getType();
                List<Master> users = new Gson().fromJson(jsonArray.toString(), type);

                // Old rows are removed only after Gson has parsed the new ones, so a parse failure
                // keeps the list as it was.
                if (index == 1) {
                    adapter.clear();
                }
                adapter.addAll(users);
                // page only ever becomes 1 here, because index is 1 on every path that reaches
                // this handler.
                page = index;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (getActivity() == null) {
                    return;
                }
                // The base handler runs first; after that, a page-1 failure replaces the list with
                // its error view.
                super.onFailure(statusCode, headers, responseString, throwable);
                if (index == 1) {
                    rv.showError();
                }
            }

            @Override
            public void onFinish() {
                if (getActivity() == null) {
                    return;
                }
                super.onFinish();
                // Stops the spinner whether the request succeeded or failed; when the fragment is
                // detached, both this and super.onFinish are skipped.
                rv.setRefreshing(false);
            }
        });

    }
}
