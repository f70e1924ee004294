/*
 * Shows the logged-in user's feed of activity from followed users as a paged list with
 * pull-to-refresh and load-more. initData first checks the user's follow value. When it is empty
 * or "0", a dialog leads to the follow-recommendation screen instead of loading. Otherwise the
 * first page loads through getDynamicList(1). Refresh reloads page 1, load-more asks for page + 1,
 * and the page field advances only after a page with data arrives. Scroll direction goes to the
 * listener set by the host so its toolbar can slide.
 */
package com.vallenia.project.ui.contacts;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.adapter.AttentionDynamicsListAdapter;
import com.vallenia.project.base.BaseFragmentWithScroll;
import com.vallenia.project.bean.AttentionDynamics;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.login.RecommendAttentionActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.MaterialDialog;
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

public class FragmentAttention extends BaseFragmentWithScroll {

    private EasyRecyclerView rv;
    private AttentionDynamicsListAdapter adapter;

    /**
     * Last page number that returned data; load-more requests the one after it.
     */
    private int page;

    @Override
    protected void initUi() {
        rv = (EasyRecyclerView) contentView.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.setAdapterWithProgress(adapter = new AttentionDynamicsListAdapter(getActivity()));
        // Load-more always asks for the page after the last one that returned data.
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getDynamicList(page + 1);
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
        // The fragment can be detached from its activity. The same check opens each network
        // callback, whose response may arrive after the screen is gone.
        if (getActivity() == null) {
            return;
        }

        // Only a logged-in user with no recorded follows gets the prompt; a logged-out user goes
        // straight to loading.
        if (GlobalInfoManager.getUserInfo(getActivity()) != null && (TextUtils.isEmpty(GlobalInfoManager.getUserInfo(getActivity()).getFollow())
                || TextUtils.equals(GlobalInfoManager.getUserInfo(getActivity()).getFollow(), "0"))) {


            final MaterialDialog dialog = new MaterialDialog(getActivity());

            dialog.setTitle("关注")
                    .setMessage("你还没有关注任何人，找一些有意思的人去关注吧~");

            dialog.setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    startActivity(new Intent(getActivity(), RecommendAttentionActivity.class));
                    // Finishes the host activity after opening the recommendation screen, so back
                    // does not return to this empty feed.
                    getActivity().finish();
                }
            });


            dialog.show();
            // The list is not loaded while the prompt is up.
            return;
        }

        rv.loadFirst(new EasyRecyclerView.FirstUploadListener() {
            @Override
            public void firstUpload() {
                getDynamicList(1);
            }
        });
    }

    @Override
    protected void initAction() {
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDynamicList(1);
            }
        });
        // Each scroll direction is forwarded only when the host has set a listener.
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

    private void getDynamicList(final int PAGE) {
        if (getActivity() == null) {
            return;
        }

        RequestParams params = new RequestParams();
        // Pages hold ten items, and page numbers are 1-based.
        params.put("page", PAGE);
        params.put("pagesize", 10);
        AsyncHttpClientUtil.addAndroidTokenToHeader(getActivity());
        AsyncHttpClientUtil.post(getActivity(), "https://api.service.example/AndroidApi/activity.php?m=activity_follow", params, new ResponseHandler(getActivity(), false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                if (getActivity() == null) {
                    return;
                }

                // An empty "data" value means no items. Page 1 empties the list first, an empty
                // list is added, refreshing stops, and page is left unchanged.
                if (TextUtils.isEmpty(String.valueOf(response.get("data")))) {
                    if (PAGE == 1) {
                        adapter.clear();
                    }
                    adapter.addAll(new ArrayList<AttentionDynamics>());
                    rv.setRefreshing(false);
                    return;
                }
                JSONArray jsonArray = response.getJSONArray("data");
                // Gson turns the array into AttentionDynamics objects; page 1 replaces the list
                // and later pages append to it.
                List<AttentionDynamics> l = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<AttentionDynamics>>() {
                }.getType());

                if (PAGE == 1) {
                    adapter.clear();
                }
                adapter.addAll(l);

                // Because page advances only here, a failed or empty request leaves load-more
                // pointing at the same page.
                page = PAGE;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (getActivity() == null) {
                    return;
                }

                super.onFailure(statusCode, headers, responseString, throwable);
                // Only a failed first page brings up the error view; a failed later page keeps the
                // items already shown.
                if (PAGE == 1) {
                    rv.showError();
                }
            }

            @Override
            public void onFinish() {
                if (getActivity() == null) {
                    return;
                }

                super.onFinish();
                // Stops the refresh spinner whether the request succeeded or failed.
                rv.setRefreshing(false);
            }
        });
    }

    @Override
    public int getMainLayout() {
        return R.layout.layout_list_with_no_toolbar;
    }
}
