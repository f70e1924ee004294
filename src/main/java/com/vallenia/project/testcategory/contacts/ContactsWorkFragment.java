/*
 * Lists Master entries in a scrolling fragment with load-more, no-more and error footers and
 * pull-to-refresh. Only page 1 contacts the server, and it does so without paging parameters. Any
 * later page adds an empty list after 500 ms, which ends load-more. A scroll detector with a 16 dp
 * threshold forwards up and down scrolls to the listener inherited from BaseFragmentWithScroll.
 * The request entry point and every response callback return early once the fragment has no
 * activity.
 */
package com.vallenia.project.testcategory.contacts;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsWorkFragment extends BaseFragmentWithScroll {
    private EasyRecyclerView rv;
    private ContactsAdapter adapter;
    /**
     * Set to 1 by each non-empty response, so load-more always asks for page 2, which takes the
     * empty path.
     */
    private int page;

    @Override
    protected int getMainLayout() {
        return R.layout.fragment_contacts_works;
    }

    @Override
    protected void initUi() {
        rv = (EasyRecyclerView) contentView.findViewById(R.id.contacts_works_recyclerView);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Shows a progress view until the first result arrives.
        rv.setAdapterWithProgress(adapter = new ContactsAdapter(getActivity()));
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getMasterList(page + 1);
            }
        });
        adapter.setNoMore(R.layout.loadmore_rv_nomore);
        adapter.setError(R.layout.loadmore_rv_error)
                .setOnClickListener(new View.OnClickListener() {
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
        // The 16 dp threshold is converted to pixels. The listener may be unset, so each callback
        // checks it for null.
        rv.setOnScrollListener(new RecyclerViewDetector(DensityUtil.dp2px(getActivity(), 16f)) {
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

    private void getMasterList(final int p) {
        // getActivity supplies the Context for the request, so nothing is fetched while detached.
        if (getActivity() == null) return;

        // Only the first page is fetched; later pages end the list with an empty result
        if (p != 1) {
            // Posts to the Looper of the calling thread. After 500 ms it appends nothing and stops
            // any refresh spinner, so the footer ends without a network call.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.addAll(new ArrayList<Master>());
                    rv.setRefreshing(false);
                }
            }, 500);
            return;
        }

        AsyncHttpClientUtil.post(getActivity(), "https://api.app-server.example/AndroidApi/painting.php?m=copys_active",
                new RequestParams(), new ResponseHandler(getActivity(), false, "") {
                    @Override
                    protected void OnSuccessContentParse(JSONObject o) throws JSONException {
                        // The response can arrive after the fragment detaches, so the result is
                        // dropped in that case.
                        if (getActivity() == null) return;
                        // An empty "data" string appends an empty list without clearing the old
                        // rows or changing page.
                        if (TextUtils.isEmpty(String.valueOf(o.get("data")))) {
                            adapter.addAll(new ArrayList<Master>());
                        } else {
                            JSONArray array = o.getJSONArray("data");
                            List<Master> list = new Gson().fromJson(array.toString(),
                                    new TypeToken<List<Master>>() {
                                    }.getType());
                            // p is always 1 here because other pages returned before the request,
                            // so every non-empty response replaces the list.
                            if (p == 1) {
                                adapter.clear();
                            }
                            adapter.addAll(list);
                            page = p;
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // The check runs before super, so a detached fragment skips the base
                        // failure handling as well.
                        if (getActivity() == null) return;
                        super.onFailure(statusCode, headers, responseString, throwable);
                        if (p == 1) {
                            rv.showError();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (getActivity() == null) return;
                        super.onFinish();
                        // Stops the refresh spinner after both success and failure.
                        rv.setRefreshing(false);
                    }
                });
    }
}
