/*
 * Shows a vertical list of recommended works fetched from the server in one request, with
 * pull-to-refresh and a load-more footer. initUi builds the list and its footers, initData starts
 * the first fetch through the list's first-load hook, and initAction hooks pull-to-refresh to the
 * same fetch. Every fetch therefore goes through getDynamicList and replaces the whole list.
 * Load-more never sends a request; after half a second it hands the adapter an empty batch. Each
 * callback works on the rv and adapter fields, so initUi must have assigned them before any
 * callback runs.
 */
package com.vallenia.project.testfollow.recommopus;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.testfollow.recommdraw.RecommBean;
import com.vallenia.project.testfollow.recommdraw.RecommDrawAdapter;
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

public class RecommOpusFragment extends BaseFragment {

    private EasyRecyclerView rv;
    private RecommDrawAdapter adapter;

    @Override
    protected int getMainLayout() {
        return R.layout.fragment_recomm_opus;
    }

    @Override
    protected void initUi() {
        rv = (EasyRecyclerView) contentView.findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(layoutManager);
        // The assignment inside the call keeps the adapter in a field, so the load-more, error and
        // response callbacks can reach it.
        rv.setAdapterWithProgress(adapter = new RecommDrawAdapter(getActivity()));

        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A Handler made with no arguments binds to the looper of the calling thread, so
                // the runnable runs 500 ms later on the same thread that called onLoadMore.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.addAll(new ArrayList<>());//模拟返回数据为空视为加载完成
                        // Clears any refresh indicator once the empty batch has been added.
                        rv.setRefreshing(false);
                    }
                }, 500);
            }
        });
        // Footer layouts for the no-more and error states; tapping the error footer calls
        // resumeMore so the adapter can try loading more again.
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
                getDynamicList();
            }
        });
    }

    @Override
    protected void initAction() {
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDynamicList();
            }
        });
    }

    /**
     * 获取推荐作品列表
     */
    private void getDynamicList() {
        // Refresh can fire after the fragment has left its activity; without an activity there is
        // no context for the request, so nothing is sent.
        if (getActivity() == null) {
            return;
        }
        RequestParams params = new RequestParams();
        // The token header is added before post so this request carries it; params stays empty, so
        // the endpoint gets no body parameters.
        AsyncHttpClientUtil.addAndroidTokenToHeader(getActivity());
        AsyncHttpClientUtil.post(getActivity(), "https://api.paintshare.example/AndroidApi/mtx_recommend.php?m=copys_user", params, new ResponseHandler(getActivity(), false, "") {

            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                // Each callback rechecks getActivity because the response can arrive after the
                // fragment has left its activity.
                if (getActivity() == null) {
                    return;
                }
                // Only a "data" value whose text is empty takes this branch; a missing key makes
                // get throw JSONException instead. Clearing and then adding an empty batch removes
                // the old items rather than leaving them on screen.
                if (TextUtils.isEmpty(String.valueOf(response.get("data")))) {
                    adapter.clear();
                    adapter.addAll(new ArrayList<RecommBean>());
                    rv.setRefreshing(false);
                    return;
                }
                // Otherwise "data" must be a JSON array; the TypeToken carries the
                // List<RecommBean> element type, which a plain class literal cannot express, so
                // Gson builds RecommBean items.
                JSONArray data = response.getJSONArray("data");
                List<RecommBean> dynamicBeanList = new Gson().fromJson(data.toString(), new TypeToken<List<RecommBean>>() {
                }.getType());
                // Clear then addAll replaces the list, because every call of this method loads the
                // full list from the start.
                adapter.clear();
                adapter.addAll(dynamicBeanList);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (getActivity() == null) {
                    return;
                }
                // The base handler does its own failure handling first, then the list switches to
                // its error view.
                super.onFailure(statusCode, headers, responseString, throwable);
                rv.showError();
            }

            @Override
            public void onFinish() {
                if (getActivity() == null) {
                    return;
                }
                // onFinish follows both success and failure, so the refresh spinner stops here in
                // either case.
                super.onFinish();
                rv.setRefreshing(false);
            }
        });
    }
}
