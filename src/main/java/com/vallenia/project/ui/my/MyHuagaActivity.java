/*
 * Shows the user's Huaga entries in a two-column grid loaded from the favorites list endpoint, and
 * the toolbar add button opens NewOrEditHuagaActivity. The first load, pull-to-refresh, load-more
 * and a successful return from that editor all call getHuagaList, which shares the adapter and the
 * page field with them. Only page 1 is requested from the server; any other page ends after 500 ms
 * with no new items. Page 1 results replace the grid, and a failed page 1 shows the error view.
 */
package com.vallenia.project.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.adapter.MyHuagaGridAdapter;
import com.vallenia.project.base.NeedLoginActivity;
import com.vallenia.project.bean.Huaga;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.huaga.NewOrEditHuagaActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.DensityUtil;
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
 * 我的画夹界面
 */
public class MyHuagaActivity extends NeedLoginActivity {
    /**
     * Request code for the new/edit screen. onActivityResult reloads page 1 only when this code
     * comes back together with RESULT_OK.
     */
    public static final int REQUEST_NEW_OR_EDIT=100;
    private EasyRecyclerView rv;
    private MyHuagaGridAdapter adapter;
    /**
     * Last page whose data was added, set only by a response that carries data.
     */
    private int page;
    @Override
    protected int getContentLayout() {
        return R.layout.layout_list_with_toolbar;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        rv= (EasyRecyclerView) findViewById(R.id.rv);
        GridLayoutManager manager=new GridLayoutManager(this,2);
        // Each position below the data count takes one of the two spans, and the position equal to
        // the count takes both, so the extra row after the items spans the full width. Example:
        // with 5 items, positions 0–4 fill two and a half rows, and position 5 sits alone across
        // both columns.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // adapter is read when the lookup runs, not when it is created. It is assigned a
                // few lines below, before the view has an adapter to lay out.
                return position == adapter.getCount() ? 2 : 1;
            }
        });
        rv.setLayoutManager(manager);
        // 6 dp is converted to pixels for the current screen and applied on all four sides.
        // setClipToPadding(false) lets items scroll into that padding, and the outside-overlay
        // style draws the scrollbar over the padding area.
        int padding= DensityUtil.dp2px(MyHuagaActivity.this,6f);
        rv.setRecyclerPadding(padding,padding,padding,padding);
        rv.setClipToPadding(false);
        rv.getRecyclerView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        rv.setAdapterWithProgress(adapter=new MyHuagaGridAdapter(this));
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getHuagaList(page+1);
            }
        });
        adapter.setNoMore(R.layout.loadmore_rv_nomore);
        adapter.setError(R.layout.loadmore_rv_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.resumeMore();
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor, or any other request code, leaves the grid unchanged.
        if (requestCode==REQUEST_NEW_OR_EDIT&&resultCode==RESULT_OK){
            getHuagaList(1);
        }
    }

    @Override
    protected void initData() {
        rv.loadFirst(new EasyRecyclerView.FirstUploadListener() {
            @Override
            public void firstUpload() {
                getHuagaList(1);
            }
        });
    }

    @Override
    protected void initAction() {
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHuagaList(1);
            }
        });
    }

    @Override
    protected void initToolbar() {
        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyHuagaActivity.this.finish();
            }
        });
        tv_toolbar_tile.setText("我的画夹");
        iv_toolbar_menu.setVisibility(View.VISIBLE);
        iv_toolbar_menu.setImageResource(R.mipmap.ic_add_black_24dp);
        iv_toolbar_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started for a result, so the grid can reload page 1 after the editor returns
                // RESULT_OK.
                startActivityForResult(new Intent(MyHuagaActivity.this,NewOrEditHuagaActivity.class),REQUEST_NEW_OR_EDIT);
            }
        });
    }

    /**
     * Fetches one page of Huaga entries. Any page other than 1, including 0, makes no request:
     * after 500 ms an empty list is appended and refreshing stops. The user id is read directly
     * from the user info stored in GlobalInfoManager.
     */
    private void getHuagaList(final int page){
        if (page!=1){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.addAll(new ArrayList<Huaga>());
                    rv.setRefreshing(false);
                }
            },500);
            return;
        }
        RequestParams params=new RequestParams();
        params.put("userid",GlobalInfoManager.getUserInfo(MyHuagaActivity.this).getUserid());
        AsyncHttpClientUtil.post(MyHuagaActivity.this, "https://api.paintapp.example/AndroidApi/favorites.php?m=favorites_list",params,new ResponseHandler(MyHuagaActivity.this,false,"") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                // response.get throws JSONException when "data" is missing. An empty value goes to
                // the else branch, and a non-empty value that is not a JSON array makes
                // getJSONArray throw.
                if (!TextUtils.isEmpty(String.valueOf(response.get("data")))){
                    JSONArray data=response.getJSONArray("data");
                    List<Huaga> list=new Gson().fromJson(data.toString(), new TypeToken<List<Huaga>>(){}.getType());
                    if (page==1){
                        adapter.clear();
                    }
                    adapter.addAll(list);
                    // Stored only after rows are added, so load-more counts from the last page
                    // that returned data.
                    MyHuagaActivity.this.page = page;
                }else {
                    if (page==1){
                        adapter.clear();
                    }
                    // With no data, page 1 clears the grid, addAll receives an empty list, and
                    // page keeps its old value.
                    adapter.addAll(new ArrayList<Huaga>());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Only page 1 shows the full error view; other pages never make a request in this
                // method.
                if (page==1){
                    rv.showError();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Called after success or failure, so the swipe spinner stops however the request
                // ends.
                rv.setRefreshing(false);
            }
        });
    }
}
