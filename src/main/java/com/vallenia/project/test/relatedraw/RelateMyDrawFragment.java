/*
 * Loads the logged-in user's own Draw items from the painting endpoint into a RelateMyDrawAdapter,
 * 10 per page. The user id is read from GlobalInfoManager in initData. Without a login, userid and
 * adapter both stay null and getDrawList returns before sending anything. Load-more asks for page
 * + 1, and pull-to-refresh asks for page 1.
 */
package com.vallenia.project.test.relatedraw;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.bean.Draw;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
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

public class RelateMyDrawFragment extends BaseFragment {

    private EasyRecyclerView rv;
    private RelateMyDrawAdapter adapter;
    private String userid;
    /**
     * Holds the last page that loaded successfully. It is set only in the success branch.
     */
    private int page;

    @Override
    protected void initUi() {
        rv = (EasyRecyclerView) contentView.findViewById(R.id.rv);
    }

    @Override
    protected int getMainLayout() {
        return R.layout.fragment_relate_mydraw;
    }

    @Override
    protected void initData() {
        // The first-load callback is registered before the adapter exists. getDrawList guards on
        // userid, so without a login it posts nothing.
        rv.loadFirst(new EasyRecyclerView.FirstUploadListener() {
            @Override
            public void firstUpload() {
                getDrawList(1);
            }
        });
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        LoginUserInfo loginUserInfo = GlobalInfoManager.getUserInfo(getContext());
        // Only a logged-in user gets an adapter. Otherwise the list is left with no adapter and no
        // load-more or error footers.
        if (loginUserInfo != null) {
            userid = loginUserInfo.getUserid();
            adapter = new RelateMyDrawAdapter(getContext(), userid);
            rv.setAdapterWithProgress(adapter);
        }
        if (adapter == null) return;
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // For example, after pages 1 and 2 have loaded, this requests page 3.
                getDrawList(page + 1);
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
    protected void initAction() {
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDrawList(1);
            }
        });
    }

    private void getDrawList(final int pageIndex) {
        // A null or empty userid sends no request, so neither the refresh spinner nor the
        // first-load state is changed here.
        if (TextUtils.isEmpty(userid)) return;
        String url = "https://api.drawapp.example/AndroidApi/painting.php?m=painting";
        RequestParams requestParams = new RequestParams();
        requestParams.put("userid", userid);
        requestParams.put("page", pageIndex);
        requestParams.put("pagesize", 10);
        // The token header is added before each request to this endpoint. The browse tab's
        // requests do not do this.
        AsyncHttpClientUtil.addAndroidTokenToHeader(getActivity());
        AsyncHttpClientUtil.post(getActivity(), url, requestParams, new ResponseHandler(getActivity(), false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                // On an empty result the rows are not cleared, even for page 1. A refresh that
                // returns nothing therefore keeps the rows already shown.
                if (TextUtils.isEmpty(String.valueOf(response.get("data")))) {
                    adapter.addAll(new ArrayList());
                    rv.setRefreshing(false);
                } else {
                    JSONArray data = response.getJSONArray("data");
                    List<Draw> thisHttpList = new Gson().fromJson(
                            data.toString(), new TypeToken<List<Draw>>() {
                            }.getType());
                    // Page 1 replaces the rows, and later pages are appended to them.
                    if (pageIndex == 1) {
                        adapter.clear();
                    }
                    adapter.addAll(thisHttpList);
                    adapter.notifyDataSetChanged();
                    page = pageIndex;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Only a failed first page swaps the list for the error view. After a failed later
                // page the rows already loaded stay visible.
                if (pageIndex == 1) {
                    rv.showError();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after both success and failure, so the refresh spinner always
                // stops.
                rv.setRefreshing(false);
            }
        });
    }
}
