/*
 * Shows recommended users from the recommend endpoint's news_user method, reusing
 * RecommDrawAdapter from the painting list, so rows and follow clicks behave the same. initUi sets
 * up the list and its footers, initData triggers the first fetch via loadFirst, and initAction
 * makes a pull-to-refresh repeat it. A fetch always replaces every row, and the load-more footer
 * only adds an empty batch. Callbacks return early once getActivity() is null, since responses may
 * arrive after the fragment is detached.
 */
package com.vallenia.project.testfollow.recommnewest;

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

public class RecommNewestFragment extends BaseFragment {

    private EasyRecyclerView rv;
    private RecommDrawAdapter adapter;

    @Override
    protected void initUi() {
        rv = (EasyRecyclerView) contentView.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RecommDrawAdapter(getActivity());
        rv.setAdapterWithProgress(adapter);
        // Load-more adds an empty batch after 500 ms and stops the spinner; no further page is
        // fetched, so only getDynamicList fills the list.
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.addAll(new ArrayList<RecommBean>());
                        rv.setRefreshing(false);
                    }
                }, 500);
            }
        });
        adapter.setNoMore(R.layout.loadmore_rv_nomore);
        // The error footer's click calls resumeMore to retry the load-more step.
        adapter.setError(R.layout.loadmore_rv_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.resumeMore();
            }
        });
    }

    @Override
    protected void initData() {
        // The initial fetch is started from loadFirst's callback rather than directly.
        rv.loadFirst(new EasyRecyclerView.FirstUploadListener() {
            @Override
            public void firstUpload() {
                getDynamicList();
            }
        });
    }

    @Override
    protected void initAction() {
        // Refresh reruns the full fetch; the current rows remain until a successful response
        // replaces them.
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDynamicList();
            }
        });
    }

    /**
     * Sends an empty parameter set, so the list depends only on the endpoint and the token header;
     * a detached fragment skips the request.
     */
    private void getDynamicList() {
        if (getActivity() == null) return;
        RequestParams params = new RequestParams();

        AsyncHttpClientUtil.addAndroidTokenToHeader(getActivity());
        AsyncHttpClientUtil.post(getActivity(), "https://api.app.example/AndroidApi/recommend.php?m=news_user", params, new ResponseHandler(getActivity(), false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject jsonObject) throws JSONException {
                if (getActivity() == null) return;
                // A "data" value that prints as empty means no list. The current rows are
                // cleared, an empty add ends loading, and the spinner stops. getJSONArray below
                // throws if "data" is not an array.
                if (TextUtils.isEmpty(String.valueOf(jsonObject.get("data")))) {
                    adapter.clear();
                    adapter.addAll(new ArrayList<RecommBean>());
                    rv.setRefreshing(false);
                    return;
                }
                // A JSON null is printed as "null", not as an empty string, so it skips the branch
                // above and reaches this call.
                JSONArray jsonDatas = jsonObject.getJSONArray("data");
                // The anonymous TypeToken subclass carries the List<RecommBean> type so Gson maps
                // each element to a RecommBean.
                List<RecommBean> datas = new Gson().fromJson(jsonDatas.toString(), new TypeToken<List<RecommBean>>() {
                }.getType());
                // Clearing before adding replaces the list, so repeated refreshes never stack
                // copies; the spinner is stopped in onFinish.
                adapter.clear();
                adapter.addAll(datas);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (getActivity() == null) return;
                super.onFailure(statusCode, headers, responseString, throwable);
                // A failure leaves existing rows in place and shows the error view.
                rv.showError();
            }

            @Override
            public void onFinish() {
                if (getActivity() == null) return;
                super.onFinish();
                // Runs after success or failure alike, so the refresh spinner always stops.
                rv.setRefreshing(false);
            }
        });
    }

    @Override
    protected int getMainLayout() {
        return R.layout.fragment_recomm_newest;
    }
}
