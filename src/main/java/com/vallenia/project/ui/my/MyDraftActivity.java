/*
 * Shows the user's drafts in a paged vertical list, loaded from the server with a POST keyed by
 * user id. The first load, pull-to-refresh and the load-more footer all call getDraftList, which
 * shares the adapter and the page field with them. Only page 1 goes to the network, and any higher
 * page ends after a short delay with no new items. A successful page 1 replaces the list, and a
 * failed page 1 switches to the error view.
 */
package com.vallenia.project.ui.my;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.adapter.DraftListAdapter;
import com.vallenia.project.base.NeedLoginActivity;
import com.vallenia.project.bean.Draft;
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

public class MyDraftActivity extends NeedLoginActivity {
    private EasyRecyclerView rv;
    private DraftListAdapter adapter;
    /**
     * Last page number whose data was added. It is set only after a response that carries data,
     * and load-more asks for this value plus one.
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
        // The adapter is created inline, so the setMore, setNoMore and setError calls below
        // configure the same instance the view shows.
        rv.setAdapterWithProgress(adapter=new DraftListAdapter(this));
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getDraftList(page+1);
            }
        });
        adapter.setNoMore(R.layout.loadmore_rv_nomore);
        // Tapping the error footer hands control back to the adapter through resumeMore. Because
        // page was not advanced, a retried load-more asks for the same page+1.
        adapter.setError(R.layout.loadmore_rv_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.resumeMore();
            }
        });
    }

    @Override
    protected void initData() {
        // Both the first load and pull-to-refresh request page 1, which clears the adapter before
        // adding the results.
        rv.loadFirst(new EasyRecyclerView.FirstUploadListener() {
            @Override
            public void firstUpload() {
                getDraftList(1);
            }
        });
    }

    @Override
    protected void initAction() {
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDraftList(1);
            }
        });
    }

    @Override
    protected void initToolbar() {
        tv_toolbar_tile.setText("我的草稿");
        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyDraftActivity.this.finish();
            }
        });
    }

    /**
     * Requests one page of drafts and returns at once when no user info is stored. For page > 1
     * nothing is fetched: after 500 ms an empty list is appended and refreshing stops. For
     * example, load-more after page 1 asks for page 2, adds no rows, and page stays 1.
     */
    private void getDraftList(final int page){
        if (GlobalInfoManager.getUserInfo(this)==null){
            return;
        }
        if (page>1){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.addAll(new ArrayList<Draft>());
                    rv.setRefreshing(false);
                }
            },500);
            return;
        }
        RequestParams params=new RequestParams();
        params.put("userid",GlobalInfoManager.getUserInfo(MyDraftActivity.this).getUserid());
        AsyncHttpClientUtil.post(MyDraftActivity.this, "https://api.paintapp.example/AndroidApi/draft.php?m=painting_draft_list",params,new ResponseHandler(MyDraftActivity.this,false,"") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                // response.get throws JSONException if "data" is absent. An empty value
                // (String.valueOf gives "") takes the else branch, and a non-empty value that is
                // not an array makes getJSONArray throw.
                if (!TextUtils.isEmpty(String.valueOf(response.get("data")))){
                    JSONArray data=response.getJSONArray("data");
                    // Gson maps each array element to a Draft using the TypeToken's list type.
                    List<Draft> list=new Gson().fromJson(data.toString(),new TypeToken<List<Draft>>(){}.getType());
                    // Page 1 replaces the current rows; any other page would append to them.
                    if (page==1){
                        adapter.clear();
                    }
                    adapter.addAll(list);
                    // Recorded only after rows are added, so a failed or empty load does not move
                    // the next load-more forward.
                    MyDraftActivity.this.page = page;
                }else {
                    if (page==1){
                        adapter.clear();
                    }
                    // An empty list is still passed to addAll, the same call that finishes a load
                    // with no rows.
                    adapter.addAll(new ArrayList<Draft>());
                    rv.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Only a failed first page switches to the full error view; later pages never
                // reach the network in this method.
                if (page==1){
                    rv.showError();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after success or failure, so the refresh spinner stops either way.
                rv.setRefreshing(false);
            }
        });
    }
}
