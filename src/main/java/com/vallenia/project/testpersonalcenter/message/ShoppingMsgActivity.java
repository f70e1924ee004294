/*
 * Shows the signed-in user's shop messages in a paged list with pull-to-refresh and load-more.
 * Every load goes through getCustomMessage: the first load and a refresh ask for page 1, and the
 * load-more callback asks for page + 1. page changes only after a page's items are added, so
 * tapping the error footer after a failed load-more requests the same page again.
 */
package com.vallenia.project.testpersonalcenter.message;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.widget.recyclerview.EasyRecyclerView;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
import com.vallenia.project.widget.recyclerview.decoration.DividerDecoration;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingMsgActivity extends BaseActivity {
    private EasyRecyclerView rv;
    private ShoppingMsgAdapter adapter;
    private String timestamp;
    /**
     * The last page whose items were added. It starts at 0 until the first successful load.
     */
    private int page;

    @Override
    protected int getContentLayout() {
        return R.layout.layout_list_with_toolbar;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        rv = (EasyRecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.addItemDecoration(new DividerDecoration(getResources().getColor(R.color.color_divider), 1));

        rv.setAdapterWithProgress(adapter = new ShoppingMsgAdapter(this));

        // For example, after pages 1 and 2 have loaded, page is 2 and the next request asks for
        // page 3.
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getCustomMessage(page + 1);
            }
        });

        adapter.setNoMore(R.layout.loadmore_rv_nomore);

        adapter.setError(R.layout.loadmore_rv_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming load-more fires onLoadMore again, so the page that failed is requested
                // once more.
                adapter.resumeMore();
            }
        });
    }

    @Override
    protected void initData() {
        rv.loadFirst(new EasyRecyclerView.FirstUploadListener() {
            @Override
            public void firstUpload() {
                getCustomMessage(1);
            }
        });
    }

    @Override
    protected void initAction() {
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCustomMessage(1);
            }
        });
    }

    @Override
    protected void initToolbar() {
        tv_toolbar_tile.setText("商城消息");
        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getCustomMessage(final int index) {
        // No request is sent without a stored user that has a non-empty userid.
        if (GlobalInfoManager.getUserInfo(this) == null || TextUtils.isEmpty(GlobalInfoManager.getUserInfo(this).getUserid())) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("page", index);
        AsyncHttpClient client = new AsyncHttpClient();
        // The user id travels as a "uid" request header, and only the page number goes in the
        // parameters.
        client.addHeader("uid", GlobalInfoManager.getUserInfo(this).getUserid());
        client.post("http://test-mall.paintapp.example/paintapp/goods/notice.html", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Only a failed first page switches to the error view. A failed later page leaves
                // the loaded rows in place.
                if (index == 1) {
                    rv.showError();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (TextUtils.isEmpty(responseString)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    timestamp = jsonObject.getString("timestamp");
                    String errorcode = jsonObject.getString("errorCode");
                    // The matching code parses dataList with Gson into ShoppingMsgBean items. Any
                    // other code shows the server's errorMsg as a toast and leaves the list and
                    // page unchanged.
                    if (TextUtils.equals(errorcode, "000000")) {
                        JSONArray dataList = jsonObject.getJSONArray("dataList");
                        List<ShoppingMsgBean> list = new Gson().fromJson(dataList.toString(), new TypeToken<List<ShoppingMsgBean>>() {
                        }.getType());
                        // Page 1 clears the old items, so a refresh replaces the list instead of
                        // appending duplicates.
                        if (index == 1) {
                            adapter.clear();
                        }
                        adapter.addAll(list);
                        page = index;
                    } else {
                        String errorMsg = jsonObject.getString("errorMsg");
                        showShortToast(errorMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing key or a body that is not JSON throws here. On page 1 that shows
                    // the error view like a network failure does.
                    if (index == 1) {
                        rv.showError();
                    }
                }
            }

            @Override
            public void onFinish() {
                // onFinish follows both success and failure, so the refresh spinner stops either
                // way.
                rv.setRefreshing(false);
            }
        });
    }
}
