/*
 * Shows a paged list of activity on works by followed users, 10 items per request, through an
 * AttDynamicsItemAdapter built with 61 for both ids. The first load and pull-to-refresh request
 * page 1 and clear the list before adding. Load-more requests page + 1. page records the last
 * index that returned a data array, so an empty reply or a failure leaves it where it was. initUi
 * creates rv and adapter, which the callbacks set up in initData and initAction use.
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

/**
 * @描述 关注动态 ：作品
 */
public class AttDynamicsOpusFragment extends BaseFragment {

    private EasyRecyclerView rv;
    /**
     * page starts at 0 and is updated only after a data array parses, so a failed or empty
     * load-more asks for the same number again.
     */
    private int page;
    private AttDynamicsItemAdapter adapter;


    @Override
    protected int getMainLayout() {
        return R.layout.fragment_works_item;
    }

    @Override
    protected void initUi() {
        rv = (EasyRecyclerView) contentView.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new AttDynamicsItemAdapter(getContext(), 61, 61); //作品收藏id为61，点赞id为61
        rv.setAdapterWithProgress(adapter);

        // 上拉加载更多
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Example: after page 2 has loaded, page is 2 and this requests page 3.
                getDynamicList(page + 1);
            }
        });

        //没有更多
        adapter.setNoMore(R.layout.loadmore_rv_nomore);

        //失败后点击可继续加载
        adapter.setError(R.layout.loadmore_rv_error).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                adapter.resumeMore();
            }
        });
    }

    @Override
    protected void initData() {
        rv.loadFirst(new EasyRecyclerView.FirstUploadListener() { //首次加载
            @Override
            public void firstUpload() {
                getDynamicList(1);
            }
        });

    }

    @Override
    protected void initAction() {

        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() { //下拉刷新
            @Override
            public void onRefresh() {
                // Refresh asks for page 1 so the success path clears the old rows before adding
                // new ones.
                getDynamicList(1);
            }
        });

    }

    // 获取列表
    private void getDynamicList(final int index) {
        RequestParams params = new RequestParams();
        // The page size is fixed at 10.
        params.put("page", index);
        params.put("pagesize", 10);
        AsyncHttpClientUtil.addAndroidTokenToHeader(getContext());
        AsyncHttpClientUtil.post(getContext(), "https://api.app.example/AndroidApi/mtx_activity.php?m=copys_activity", params, new ResponseHandler(getContext(), false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                // data可能是一个空字符串""
                String data = String.valueOf(response.get("data"));
                if (TextUtils.isEmpty(data)) { // data节点中无数据
                    if (index == 1) {  //第一页的时候，清空之前的adapter
                        adapter.clear();
                    }
                    adapter.addAll(new ArrayList()); //直接通知adapter加载无更多
                    rv.setRefreshing(false); //刷新停止
                    // Returning here leaves page unchanged.
                    return;
                }
                JSONArray jsonArray = response.getJSONArray("data");
                Gson gson = new Gson();

                /** 直接使用gson解析，获取到一个list*/
                List<AttDynamicsBean> dynamicsList = gson.fromJson(jsonArray.toString(), new TypeToken<List<AttDynamicsBean>>() {
                }.getType());
                // The list is cleared only after parsing succeeds, so a page-1 reply that fails to
                // parse keeps the old rows.
                if (index == 1) {  //第一页的时候，清空之前的adapter
                    adapter.clear();
                }

                // 将新解析的list数据放入到adapter中
                adapter.addAll(dynamicsList);
                // page advances only here, once the rows have been added.
                page = index;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // A failure on a later page leaves the loaded rows in place; only page 1 switches
                // rv to its error view.
                if (index == 1) { //第一页加载失败
                    rv.showError();
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish stops the refresh spinner after both success and failure.
                rv.setRefreshing(false);
            }
        });
    }

}
