/*
 * Lists the goods a logged-in user has browsed, page by page, using a direct AsyncHttpClient POST
 * that carries the user id as a "uid" header. Each request sends state "1", the page number, and
 * the timestamp from the previous response once one exists. First load and refresh ask for page 1,
 * and load-more asks for page + 1. Responses whose errorCode is "000000" are parsed with Gson into
 * GoodScan rows. Other error codes show the server's message, while parse and network failures
 * show the error view only when the list is empty.
 */
package com.vallenia.project.ui.my;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.adapter.GoodScanListAdapter;
import com.vallenia.project.base.NeedLoginActivity;
import com.vallenia.project.bean.GoodScan;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.util.LogUtil;
import com.vallenia.project.widget.recyclerview.EasyRecyclerView;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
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

public class GoodScanActivity extends NeedLoginActivity {

    private EasyRecyclerView rv;

    private GoodScanListAdapter adapter;
    /**
     * Null until a response arrives and then echoed on every later request, including refreshes,
     * so the first request goes without it.
     */
    private String timestamp;
    /**
     * The last page that loaded successfully; load-more asks for page + 1.
     */
    private int page;

    @Override
    protected int getContentLayout() {
        return R.layout.layout_list_with_toolbar;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        rv= (EasyRecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapterWithProgress(adapter=new GoodScanListAdapter(this));
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getGoodList(page+1);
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
                getGoodList(1);
            }
        });
    }

    @Override
    protected void initAction() {
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getGoodList(1);
            }
        });
    }

    @Override
    protected void initToolbar() {
        tv_toolbar_tile.setText("商品浏览");
        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getGoodList(final int index){
        // Returns without a request when no user is logged in, because the header below needs the
        // user id.
        if(GlobalInfoManager.getUserInfo(GoodScanActivity.this)==null){
            return;
        }
        final String url= "http://test-mall.app-service.example/shop/collection/list.html";
        RequestParams params=new RequestParams();
        params.put("state","1");
        params.put("page",index);
        if(!TextUtils.isEmpty(timestamp)){
            params.put("timestamp",timestamp);
        }
        // A fresh client per call, so the uid header applies only to this request.
        AsyncHttpClient client=new AsyncHttpClient();
        client.addHeader("uid", GlobalInfoManager.getUserInfo(this).getUserid());
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                LogUtil.d(GoodScanActivity.this,"onSuccess",response);
                // An empty body returns without touching the list; onFinish still stops the
                // refresh spinner.
                if(TextUtils.isEmpty(response)){
                    return;
                }
                try {
                    JSONObject json=new JSONObject(response);
                    // Read before the error code, so error responses also update it. A missing key
                    // throws and leads to showLoadError.
                    timestamp=json.getString("timestamp");
                    String errorCode=json.getString("errorCode");
                    if(TextUtils.equals(errorCode,"000000")){
                        JSONArray goodsList=json.getJSONArray("goodsList");
                        Gson gson=new Gson();
                        List<GoodScan> list=gson.fromJson(goodsList.toString(),new TypeToken<List<GoodScan>>(){}.getType());
                        // Page 1 replaces the rows instead of appending to them.
                        if(index==1){
                            adapter.clear();
                        }
                        adapter.addAll(list);
                        page=index;
                    }else{
                        // On a server-side error the message is shown and page is left unchanged,
                        // so the next load-more retries the same page.
                        String errorMsg=json.getString("errorMsg");
                        showShortToast(errorMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showLoadError();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
                showLoadError();
            }

            @Override
            public void onFinish() {
                // Runs after both success and failure, ending the pull-to-refresh spinner.
                rv.setRefreshing(false);
            }
        });
    }

    /**
     * Shows the error view only when nothing is loaded. With 20 rows already shown, a failed later
     * page leaves them visible and shows nothing.
     */
    private void showLoadError(){
        if(adapter.getCount()==0){
            rv.showError();
        }
    }
}
