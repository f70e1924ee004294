/*
 * Shows one paged list of users for a given user id, fetched ten rows at a time from the endpoint
 * passed in the fragment arguments. initUi reads the title, postUrl and userid arguments and sets
 * up the adapter's load-more, no-more and error footers. initData starts the first page, and
 * initAction makes pull-to-refresh reload page 1. Every load goes through getFriendList. Its
 * handler replaces the rows for page 1, appends rows for later pages, and records the page number
 * only on a parsed success, so the next load-more asks for the page after the last one shown.
 */
package com.vallenia.project.ui.user;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.adapter.FriendListAdapter;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.bean.Friend;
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

public class FragmentFriendList extends BaseFragment {
    private EasyRecyclerView rv;
    private FriendListAdapter adapter;
    private String title;

    private String postUrl;
    private String userid;

    /**
     * Last page loaded successfully; it starts at 0 and changes only in OnSuccessContentParse. If
     * page 2 is shown and loading page 3 fails, page stays 2, so the next load-more requests 3
     * again.
     */
    private int page;

    @Override
    public int getMainLayout() {
        return R.layout.layout_list_with_no_toolbar;
    }

    @Override
    protected void initUi() {
        // Arguments must be set before the fragment builds its UI; getArguments returns null
        // otherwise and the getString calls below would throw.
        Bundle bundle = getArguments();
        title = bundle.getString("title");
        postUrl = bundle.getString("postUrl");
        userid = bundle.getString("userid");
        rv = (EasyRecyclerView) contentView.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new FriendListAdapter(getActivity());
        rv.setAdapterWithProgress(adapter);
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more always asks for the page after the last successful one, never for a
                // page counted from the rows on screen.
                getFriendList(page + 1);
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
        rv.loadFirst(new EasyRecyclerView.FirstUploadListener() {
            @Override
            public void firstUpload() {
                getFriendList(1);
            }
        });
    }

    @Override
    protected void initAction() {
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFriendList(1);
            }
        });
    }

    private void getFriendList(final int page) {
        // Skips the request when the fragment is not attached, since both the request and its
        // handler take the activity as their context.
        if (getActivity() == null) {
            return;
        }
        // With no user id or endpoint nothing is sent and no callback runs, so neither the rows
        // nor the refresh indicator change.
        if (TextUtils.isEmpty(userid) || TextUtils.isEmpty(postUrl)) {
            return;
        }
        RequestParams params = new RequestParams();
        // The fans list is queried by the followed user's id
        if (TextUtils.equals(title, "粉丝")) {
            params.put("tuserid", userid);
        } else {
            params.put("userid", userid);
        }
        // page is 1 for the first load and for a refresh, and page + 1 for a load-more.
        params.put("page", page);
        params.put("pagesize", 10);
        AsyncHttpClientUtil.addAndroidTokenToHeader(getActivity());
        AsyncHttpClientUtil.post(getActivity(), postUrl, params, new ResponseHandler(getActivity(), false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject jo) throws JSONException {
                // The response can arrive after the fragment has been detached; in that case the
                // views are left alone.
                if (getActivity() == null) {
                    return;
                }
                // Only a data value whose text is empty counts as no rows. jo.get throws
                // JSONException when the key is missing, and any other non-array value makes
                // getJSONArray below throw. For an empty first page the old rows are cleared
                // before the empty add.
                if (TextUtils.isEmpty(String.valueOf(jo.get("data")))) {
                    if (page == 1) {
                        adapter.clear();
                    }
                    adapter.addAll(new ArrayList<Friend>());
                    rv.setRefreshing(false);
                    return;
                }
                JSONArray ja = jo.getJSONArray("data");
                Gson gson = new Gson();
                List<Friend> list = gson.fromJson(ja.toString(), new TypeToken<List<Friend>>() {
                }.getType());
                // Page 1 comes from the first load or a refresh, so it replaces the rows instead
                // of appending to them.
                if (page == 1) {
                    adapter.clear();
                }
                adapter.addAll(list);
                // Set only after the rows are added, so a failure or a parse exception leaves the
                // previous page number in place.
                FragmentFriendList.this.page = page;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (getActivity() == null) {
                    return;
                }
                super.onFailure(statusCode, headers, responseString, throwable);
                // Only a failed first page swaps the list for the error view; a failed later page
                // keeps the rows already shown.
                if (page == 1) {
                    rv.showError();
                }
            }

            @Override
            public void onFinish() {
                if (getActivity() == null) {
                    return;
                }
                super.onFinish();
                // onFinish follows both success and failure, so the pull-to-refresh spinner stops
                // either way.
                rv.setRefreshing(false);
            }
        });
    }
}
