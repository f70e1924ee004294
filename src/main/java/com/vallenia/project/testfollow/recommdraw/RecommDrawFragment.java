/*
 * Shows recommended users from the recommend endpoint's painting_user method, rendered with
 * RecommDrawAdapter. initUi builds the list with its load-more, no-more and error footers,
 * initData starts the first fetch through loadFirst, and initAction makes pull-to-refresh run the
 * same fetch. Every fetch replaces the whole list, and load-more never asks for a further page.
 * Each network callback checks getActivity() first because a response can arrive after the
 * fragment has left its activity.
 */
package com.vallenia.project.testfollow.recommdraw;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseFragment;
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

public class RecommDrawFragment extends BaseFragment {

    private EasyRecyclerView rv;
    private RecommDrawAdapter adapter;

    @Override
    protected void initUi() {
        rv = (EasyRecyclerView) contentView.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RecommDrawAdapter(getActivity());
        rv.setAdapterWithProgress(adapter);
        // No page is requested here: after 500 ms an empty batch is added and the spinner stopped,
        // so rows only come from getDynamicList.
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
        // Tapping the error footer calls resumeMore to retry the load-more step.
        adapter.setError(R.layout.loadmore_rv_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.resumeMore();
            }
        });
    }

    @Override
    protected void initData() {
        // The first fetch runs from loadFirst's callback, so its timing follows EasyRecyclerView.
        rv.loadFirst(new EasyRecyclerView.FirstUploadListener() {
            @Override
            public void firstUpload() {
                getDynamicList();
            }
        });
    }

    @Override
    protected void initAction() {
        // A pull-to-refresh refetches the full list; old rows stay until a successful response
        // clears them.
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDynamicList();
            }
        });
    }

    /**
     * Posts with no parameters, so the result depends only on the endpoint and the token header.
     * It returns at once when detached, since both the request and the adapter need the Activity.
     */
    private void getDynamicList() {
        if (getActivity() == null) return;
        RequestParams params = new RequestParams();

        AsyncHttpClientUtil.addAndroidTokenToHeader(getActivity());
        AsyncHttpClientUtil.post(getActivity(), "https://api.app.example/AndroidApi/recommend.php?m=painting_user", params, new ResponseHandler(getActivity(), false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject jsonObject) throws JSONException {
                if (getActivity() == null) return;
                // An empty "data" value means no list. Existing rows are cleared, an empty add ends
                // loading, and the spinner stops. A missing "data" key makes get throw
                // JSONException.
                if (TextUtils.isEmpty(String.valueOf(jsonObject.get("data")))) {
                    adapter.clear();
                    adapter.addAll(new ArrayList<RecommBean>());
                    rv.setRefreshing(false);
                    return;
                }
                // A JSON null prints as "null", so it is not treated as empty and reaches this
                // call, which throws JSONException for any value that is not an array.
                JSONArray jsonDatas = jsonObject.getJSONArray("data");
                // The TypeToken keeps the List<RecommBean> element type so Gson builds RecommBean
                // objects rather than maps.
                List<RecommBean> datas = new Gson().fromJson(jsonDatas.toString(), new TypeToken<List<RecommBean>>() {
                }.getType());
                // clear before addAll replaces the rows, so a refresh never duplicates the earlier
                // list; onFinish stops the spinner afterwards.
                adapter.clear();
                adapter.addAll(datas);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (getActivity() == null) return;
                super.onFailure(statusCode, headers, responseString, throwable);
                // Rows already shown are not cleared on failure; the error view is shown in
                // addition.
                rv.showError();
            }

            @Override
            public void onFinish() {
                if (getActivity() == null) return;
                super.onFinish();
                // onFinish follows both success and failure, so the refresh spinner stops either
                // way.
                rv.setRefreshing(false);
            }
        });
    }

    @Override
    protected int getMainLayout() {
        return R.layout.fragment_recomm_draw;
    }
}
