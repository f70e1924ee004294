/*
 * Shows the user's track entries as a list in which each group from the server becomes a header
 * row followed by that group's items. The first load, pull-to-refresh and load-more all go through
 * getTrackList, which sends a page and a page size but only ever requests page 1; higher pages end
 * at once with no new rows. The toolbar delete button opens a confirmation dialog. Confirming
 * calls clear, which posts to the delete endpoint and empties the list on success. These paths
 * share the adapter and the page field.
 */
package com.vallenia.project.ui.my;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.adapter.MyTrackListAdapter;
import com.vallenia.project.base.NeedLoginActivity;
import com.vallenia.project.bean.MyTrack;
import com.vallenia.project.bean.TrackItem;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.MaterialDialog;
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
 * 我的足迹界面
 */
public class MyTrackActivity extends NeedLoginActivity {
    private EasyRecyclerView rv;
    private MyTrackListAdapter adapter;
    /**
     * Last page whose rows were added, set only when a response carries data.
     */
    private int page;
    @Override
    protected int getContentLayout() {
        return R.layout.layout_list_with_toolbar;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        rv= (EasyRecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(MyTrackActivity.this));
        rv.setAdapterWithProgress(adapter=new MyTrackListAdapter(MyTrackActivity.this,false));
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getTrackList(page+1);
            }
        });
        adapter.setNoMore(R.layout.loadmore_rv_nomore);
        // Tapping the error footer calls resumeMore. Because page has not moved, a retried
        // load-more asks for the same page+1.
        adapter.setError(R.layout.loadmore_rv_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.resumeMore();
            }
        });
    }

    @Override
    protected void initData() {
        rv.loadFirst(new EasyRecyclerView.FirstUploadListener() {
            @Override
            public void firstUpload() {
                getTrackList(1);
            }
        });
    }

    @Override
    protected void initAction() {
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getTrackList(1);
            }
        });
    }

    @Override
    protected void initToolbar() {
        tv_toolbar_tile.setText("我的足迹");
        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyTrackActivity.this.finish();
            }
        });
        iv_toolbar_menu.setImageResource(R.mipmap.ic_delete_forever_black_24dp);
        iv_toolbar_menu.setVisibility(View.VISIBLE);
        iv_toolbar_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showClearDialog();
            }
        });
    }

    /**
     * The dialog is final so that both button listeners can dismiss it. Only the positive button
     * goes on to call clear; the negative button just closes the dialog.
     */
    private void showClearDialog(){
        final MaterialDialog dialog=new MaterialDialog(MyTrackActivity.this);
        dialog.setTitle("清空足迹")
                .setMessage("确定清空吗?")
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        clear();
                    }
                });
        dialog.show();
    }

    private void clear(){
        // Posts empty RequestParams, so no user id or page is sent with the delete request.
        AsyncHttpClientUtil.post(MyTrackActivity.this, "https://api.paintapp.example/AndroidApi/other.php?m=examine_del", new RequestParams(), new ResponseHandler(MyTrackActivity.this, true, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                // The list is emptied only on success: clear followed by an empty addAll leaves
                // the adapter with no rows, and page is not reset.
                showShortToast("清除成功");
                adapter.clear();
                adapter.addAll(new ArrayList<TrackItem>());
            }
        });
    }

    /**
     * Fetches one page of track groups. Any page above 1 makes no request: an empty list is
     * appended and refreshing stops on the next pass of the message loop, with no delay, unlike
     * the 500 ms used by the other lists. Page 1 is sent with a page size of 10.
     */
    private void getTrackList(final int page){
        if (page>1){
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    adapter.addAll(new ArrayList<TrackItem>());
                    rv.setRefreshing(false);
                }
            });
            return;
        }
        RequestParams params=new RequestParams();
        params.put("page",page);
        params.put("pagesize",10);
        AsyncHttpClientUtil.post(MyTrackActivity.this, "https://api.paintapp.example/AndroidApi/other.php?m=examine_list",params,new ResponseHandler(MyTrackActivity.this,false,"") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                // response.get throws JSONException if "data" is missing. An empty value goes to
                // the else branch, and a non-empty value that is not an array makes getJSONArray
                // throw.
                if (!TextUtils.isEmpty(String.valueOf(response.get("data")))){
                    JSONArray data=response.getJSONArray("data");
                    List<MyTrack> list=new Gson().fromJson(data.toString(),new TypeToken<List<MyTrack>>(){}.getType());
                    if (page==1){
                        adapter.clear();
                    }
                    // Each group is flattened into one header TrackItem that holds only the
                    // group's addtimest, followed by all of the group's own items. Example: groups
                    // with 3 and 2 items give 1+3+1+2 = 7 rows, in that order. addAll needs
                    // getList to return a non-null list.
                    List<TrackItem> trackItemList=new ArrayList<>();
                    for (MyTrack myTrack :
                            list) {
                        TrackItem trackItem=new TrackItem();
                        trackItem.setAddtime(myTrack.getAddtimest());
                        trackItemList.add(trackItem);
                        trackItemList.addAll(myTrack.getList());
                    }
                    // All of the page's rows reach the adapter in a single addAll call, after page
                    // 1 has cleared it.
                    adapter.addAll(trackItemList);
                    MyTrackActivity.this.page = page;
                }else {
                    if (page==1){
                        adapter.clear();
                    }
                    // With no data the adapter still gets an empty addAll, and page keeps its
                    // previous value.
                    adapter.addAll(new ArrayList<TrackItem>());
                    rv.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Only page 1 shows the full error view.
                if (page==1){
                    rv.showError();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success and failure alike, so the swipe spinner stops once the
                // request ends.
                rv.setRefreshing(false);
            }
        });
    }
}
