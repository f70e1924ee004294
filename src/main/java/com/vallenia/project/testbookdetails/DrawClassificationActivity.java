/*
 * Lists drawings of one category chosen by the "pos" extra, loading them ten per page from the
 * painting_list endpoint into a BookDetailsAdapter. The first page comes from the recycler's
 * first-load callback and from pull-to-refresh, while scrolling to the end requests the page after
 * the last successful one. Buy taps from unverified users open a verification dialog with
 * REQUEST_CODE_AUTH, and a successful result for that code refreshes the stored user's data
 * through the same dialog helper.
 */
package com.vallenia.project.testbookdetails;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.Draw;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.test.AuthDialogUtils;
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
 * 画作分类
 */
public class DrawClassificationActivity extends BaseActivity {

    private EasyRecyclerView rv;
    private BookDetailsAdapter adapter;
    /**
     * Number of the last page loaded with data. It changes only in the success branch, so after a
     * failed or empty load the next load-more asks for the same page again.
     */
    private int page;
    private String title = "";
    /**
     * Sent as the request's type parameter; it stays "" when pos is not 0, 1 or 2.
     */
    private String type = "";
    private AuthDialogUtils authDialog;
    private int REQUEST_CODE_AUTH = 100;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_draw_classification;
    }

    @Override
    protected void initToolbar() {
        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // pos 0, 1 and 2 map to the video, optimum and original lists; for example, pos 2 shows
        // "原创可售" and requests type "original".
        int pos = getIntent().getIntExtra("pos", 0);
        switch (pos) {
            case 0:
                title = "视频画谱";
                type = "video";
                break;
            case 1:
                title = "上月最佳";
                type = "optimum";
                break;
            case 2:
                title = "原创可售";
                type = "original";
                break;
        }
        tv_toolbar_tile.setText(title);
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        rv = (EasyRecyclerView) findViewById(R.id.rv);
        authDialog = new AuthDialogUtils(this);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BookDetailsAdapter(this);
        rv.setAdapterWithProgress(adapter);

        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Because page advances only after a successful parse, a failed load-more requests
                // the same page number again.
                getData(page + 1);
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
                getData(1);
            }
        });
        authDialog.getAuthData();

    }

    @Override
    protected void initAction() {
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads page 1, which replaces the list rather than appending to
                // it.
                getData(1);
            }
        });
        adapter.setOnSellClickListener(new BookDetailsAdapter.OnSellClickListener() {
            @Override
            public void sellValue(String id, String name) {
                // The seller id and name are not used here; REQUEST_CODE_AUTH is the same code
                // that onActivityResult checks before refreshing user info.
                authDialog.alertAuthDialog("您尚未认证，认证后才可以聊天，是否去认证？", REQUEST_CODE_AUTH);
            }
        });
    }

    /**
     * pagenum 1 replaces the adapter's contents and any higher number appends to them; each
     * request asks for pagesize 10.
     */
    private void getData(final int pagenum) {
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("page", pagenum);
        params.put("pagesize", 10);

        AsyncHttpClientUtil.post(this, "https://api.artsite.example/AndroidApi/painting.php?m=painting_list", params,
                new ResponseHandler(this, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject jsonObject) throws JSONException {
                // When "data" renders as an empty string, an empty list is added and the current
                // items and page are left as they are; jsonObject.get throws JSONException if the
                // key is missing.
                if (TextUtils.isEmpty(String.valueOf(jsonObject.get("data")))) {
                    adapter.addAll(new ArrayList<Draw>());
                } else {
                    JSONArray array = jsonObject.getJSONArray("data");
                    List<Draw> list = new Gson().fromJson(array.toString(),
                            new TypeToken<List<Draw>>() {
                            }.getType());
                    // Old items are cleared only after the new page has parsed, so a parse error
                    // keeps the previous list on screen.
                    if (pagenum == 1) {
                        adapter.clear();
                    }
                    adapter.addAll(list);
                    page = pagenum;
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                super.onFailure(i, headers, s, throwable);
                // Only a failed first page swaps the list for the full error view; the code does
                // not clear items when a later page fails.
                if (pagenum == 1) {
                    rv.showError();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // This runs after success and failure alike, so the refresh spinner always stops.
                rv.setRefreshing(false);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only a RESULT_OK for the verification request matters, and only when a user is
            // stored; that user's id is handed to updateUserInfo.
            if (requestCode == REQUEST_CODE_AUTH) {
                LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(DrawClassificationActivity.this);
                if (userInfo != null) {
                    authDialog.updateUserInfo(DrawClassificationActivity.this, userInfo.getUserid());
                }
            }
        }
    }
}
