/*
 * Shows the logged-in user's sign records in a pull-to-refresh list with load-more, no-more and
 * error footers. The first load and every refresh post the user id to the sign_record endpoint. On
 * success they replace the adapter contents with the returned records in reversed order and set
 * page to 1. A load-more request for any later page never reaches the server and appends an empty
 * list instead.
 */
package com.vallenia.project.ui.my;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.adapter.SignRecordListAdapter;
import com.vallenia.project.base.NeedLoginActivity;
import com.vallenia.project.bean.SignRecord;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.recyclerview.EasyRecyclerView;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignRecordActivity extends NeedLoginActivity {


    @Override
    protected int getContentLayout() {
        return R.layout.activity_sign_record;
    }

    @Override
    protected void initToolbar() {
        tv_toolbar_tile.setText("成长记录");
        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private EasyRecyclerView rv;

    @Override
    protected void initUi(Bundle savedInstanceState) {
        rv = (EasyRecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapterWithProgress(adapter = new SignRecordListAdapter(this));
        // Load-more asks for page + 1, where page is the last index that loaded successfully.
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getRecordList(page + 1);
            }
        });
        adapter.setNoMore(R.layout.loadmore_rv_nomore);
        // Tapping the error footer resumes load-more, so the next page is asked for again.
        adapter.setError(R.layout.loadmore_rv_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.resumeMore();
            }
        });
    }

    private SignRecordListAdapter adapter;

    @Override
    protected void initData() {
        rv.loadFirst(new EasyRecyclerView.FirstUploadListener() {
            @Override
            public void firstUpload() {
                // The first load always starts at page 1.
                getRecordList(1);
            }
        });
    }

    /**
     * Last page index that loaded. It stays 0 until the first response arrives, so a load-more
     * before that asks for page 1 and goes to the server.
     */
    private int page;

    @Override
    protected void initAction() {
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1, which clears the old rows once the response
                // succeeds.
                getRecordList(1);
            }
        });
    }

    private void getRecordList(final int index) {
        // Example: after page 1 has loaded, load-more calls this with 2, so this branch appends an
        // empty list and stops the spinner without a request.
        if (index > 1) {
            // Going through a Handler runs the append after the current callback returns, not
            // inside the adapter's load-more call.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    adapter.addAll(new ArrayList());
                    rv.setRefreshing(false);
                }
            });
            return;
        }
        RequestParams params = new RequestParams();
        // The user id comes from the stored login info.
        params.put("userid", GlobalInfoManager.getUserInfo(this).getUserid());
        AsyncHttpClientUtil.post(this, "https://api.app.example/AndroidApi/sign.php?m=sign_record", params, new ResponseHandler(this, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject content) throws JSONException {
                // A response without "data" leaves the rows and page unchanged.
                if (!content.has("data")) {
                    return;
                }
                JSONArray jsonArray = content.getJSONArray("data");
                List<SignRecord> list = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<SignRecord>>() {
                }.getType());
                // Only page 1 clears the adapter, so a refresh replaces the old rows instead of
                // appending to them.
                if (index == 1) {
                    adapter.clear();
                }
                // Reverses the server's order before display; for example, [a, b, c] is shown as
                // c, b, a.
                Collections.reverse(list);
                adapter.addAll(list);
                page = index;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops the refresh indicator whether the request succeeded or failed.
                rv.setRefreshing(false);
            }
        });
    }


}
