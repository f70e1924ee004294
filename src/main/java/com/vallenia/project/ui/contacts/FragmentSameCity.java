/*
 * Shows a pull-to-refresh list of Friend entries from a POST request, and on resume either loads
 * that list or starts a location service. onResume acts only when user info exists. An empty token
 * leads to requestLocation, which starts LocationService if no location permission is lacking. A
 * non-empty token asks the list view for a first load of page 1. initData is empty, so the list is
 * first filled from onResume, and that load is requested again on every resume. getFriendList
 * serves page 1 from the server and answers later pages locally with an empty batch.
 */
package com.vallenia.project.ui.contacts;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.adapter.DrawFriendListAdapter;
import com.vallenia.project.base.BaseFragmentWithScroll;
import com.vallenia.project.bean.Friend;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.service.LocationService;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.LogUtil;
import com.vallenia.project.util.PermissionChecker;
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

public class FragmentSameCity extends BaseFragmentWithScroll {

    private DrawFriendListAdapter adapter;
    private EasyRecyclerView rv;
    /**
     * Last page that parsed, either 0 or 1, since only page 1 is requested; load-more calls
     * getFriendList(page + 1).
     */
    private int page;

    @Override
    protected void initUi() {
        rv = contentView.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.setAdapterWithProgress(adapter = new DrawFriendListAdapter(getActivity()));
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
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
    public void onResume() {
        super.onResume();
        // With no user info nothing happens: there is no location request and no list load.
        // getUserInfo is called once for this null check and again to read the token.
        if (GlobalInfoManager.getUserInfo(getActivity()) != null) {
            // An empty or null token, which TextUtils.isEmpty treats alike, takes the location
            // path and leaves the list unloaded.
            if(TextUtils.isEmpty(GlobalInfoManager.getUserInfo(getActivity()).getToken())) {
                requestLocation();
            } else {
                // Because this sits in onResume, coming back to the fragment with a token triggers
                // loadFirst again each time.
                rv.loadFirst(new EasyRecyclerView.FirstUploadListener() {
                    @Override
                    public void firstUpload() {
                        getFriendList(1);
                    }
                });
            }
        }
    }

    private void requestLocation() {
        if (getActivity() == null) {
            return;
        }
        // The permission check runs twice, once for this log line and once for the branch below.
        LogUtil.d(getActivity(), "requestLocation", "isLackLocationPermission() = " + isLackLocationPermission());
        // The service is started only when no location permission is missing; otherwise nothing is
        // started and no prompt is shown here.
        if (!isLackLocationPermission()) {
            Intent intent = new Intent(getActivity(), LocationService.class);
            getActivity().startService(intent);
        }
    }

    /**
     * Asks PermissionChecker about both fine and coarse location. It returns false when the
     * fragment is detached, a case requestLocation has already ruled out.
     */
    private boolean isLackLocationPermission() {
        if (getActivity() == null) {
            return false;
        }
        return new PermissionChecker(getActivity()).isLackPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initAction() {
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFriendList(1);
            }
        });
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
    protected int getMainLayout() {
        return R.layout.layout_list_with_no_toolbar;
    }

    /**
     * Index 1 posts to the server and replaces the rows. For index 2, for example, no request is
     * made; 500 ms later an empty list is added and refreshing stops.
     */
    private void getFriendList(final int index) {
        if (getActivity() == null) {
            return;
        }
        if (index != 1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.addAll(new ArrayList<Friend>());
                    rv.setRefreshing(false);
                }
            }, 500);
            return;
        }

        final RequestParams rp = new RequestParams();

        // Runs before each page-1 post, including every pull-to-refresh and every first load
        // started from onResume.
        AsyncHttpClientUtil.addAndroidTokenToHeader(getActivity());
        AsyncHttpClientUtil.post(getActivity(), "https://api.drawapp.example/AndroidApi/friends.php?m=city", rp, new ResponseHandler(getActivity(), false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                if (getActivity() == null) {
                    return;
                }
                // response.get throws JSONException when data is absent. A data value that prints
                // as empty empties the list on page 1 and leaves it unchanged on later pages.
                if(TextUtils.isEmpty(String.valueOf(response.get("data")))) {
                    if (index == 1) {
                        adapter.clear();
                    }
                    return;
                }

                JSONArray jsonArray = response.getJSONArray("data");
                Type type = new TypeToken<List<Friend>>(){}.getType();
                List<Friend> users = new Gson().fromJson(jsonArray.toString(), type);

                // Old rows go only after the new ones have parsed, and index is always 1 here
                // because every other index returns before posting.
                if (index == 1) {
                    adapter.clear();
                }
                adapter.addAll(users);
                page = index;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (getActivity() == null) {
                    return;
                }
                super.onFailure(statusCode, headers, responseString, throwable);
                // Only a first-page failure switches the list to its error view.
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
                // Stops the refresh spinner after success or failure; when the fragment is
                // detached, this and super.onFinish are both skipped.
                rv.setRefreshing(false);
            }
        });

    }
}
