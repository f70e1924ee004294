/*
 * Shows the user's artwork browsing trail as a pull-to-refresh list of date groups, loaded from
 * the examine_list endpoint, and lets the user wipe the trail through examine_del. initUi sets up
 * the list and its load-more, no-more and error footers. The first load in initData and each
 * pull-to-refresh in initAction both call getTrackList(1). Only page 1 sends a request; a later
 * page adds an empty batch instead, so the list gets no more rows. The page field holds the last
 * page that parsed, and load-more asks for page + 1.
 */
package com.vallenia.project.testpersonalcenter.track;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseFragment;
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
 * 画作的足迹页面
 */

public class DrawTrackFragment extends BaseFragment {
    private EasyRecyclerView rv;
    /**
     * Starts at 0 and changes only after a successful parse, so a load-more before then asks for
     * page 1 again.
     */
    private int page;
    private MyTrackListAdapter2 adapter;
    @Override
    protected int getMainLayout() {
        return R.layout.fragment_draw_track;
    }

    @Override
    protected void initUi() {
        rv = (EasyRecyclerView) contentView.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is created with isSelect false, so tapping an artwork opens its detail page
        // instead of returning a selection.
        rv.setAdapterWithProgress(adapter = new MyTrackListAdapter2(getActivity(), false));
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getTrackList(page +1);
            }
        });
        adapter.setNoMore(R.layout.loadmore_rv_nomore);
        // Tapping the error footer calls resumeMore, which retries the load-more.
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


    /**
     * index 1 means a fresh load that replaces the rows; any higher value counts as a further
     * page.
     */
    private void getTrackList(final int index){
        // Later pages send no request; the Handler post runs the empty add and the refresh stop
        // after the current call returns.
        if (index > 1){
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    adapter.addAll(new ArrayList<MyTrack>());
                    rv.setRefreshing(false);
                }
            });
            return;
        }
        RequestParams params = new RequestParams();
        // Requests pages of 10 records.
        params.put("page", index);
        params.put("pagesize", 10);
        AsyncHttpClientUtil.post(getActivity(), "https://api.artsite.example/AndroidApi/other.php?m=examine_list", params, new ResponseHandler(getActivity(), false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                // When "data" turns into an empty string there is nothing to show: page 1 drops
                // the old rows, an empty batch is added and refreshing stops.
                if (TextUtils.isEmpty(String.valueOf(response.get("data")))){
                    if (index == 1){
                        adapter.clear();
                    }
                    adapter.addAll(new ArrayList<MyTrack>());
                    rv.setRefreshing(false);
                    return;
                }
                // Gson turns each array element into a MyTrack, which is a date group with its own
                // item list.
                JSONArray data = response.getJSONArray("data");
                Gson gson = new Gson();
                List<MyTrack> list = gson.fromJson(data.toString(), new TypeToken<List<MyTrack>>(){}.getType());
                if (index == 1){
                    adapter.clear();
                }
                List<TrackItem> trackItems = new ArrayList<>();
                for (MyTrack track : list){
                    TrackItem t = new TrackItem();
                    t.setAddtime(track.getAddtimest());
                    trackItems.add(t);
                    trackItems.addAll(track.getList());
                }
                // The adapter gets whole groups; each row shows one date and a grid of that date's
                // items.
                adapter.addAll(list);
                // Set only after a successful parse, so a failed load-more asks for the same page
                // next time.
                page = index;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Only a failed first page switches the list to its error view; a failure on a
                // later page keeps the rows already shown.
                if (index == 1) {
                    rv.showError();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, so the refresh spinner stops in either
                // case.
                rv.setRefreshing(false);
            }
        });

    }

    /**
     * 清空内容
     */
    public void showClearDialog(){
        // Public so the host activity's delete button can open it; the confirm button closes the
        // dialog and then calls clear().
        final MaterialDialog dialog =new MaterialDialog(getContext());

        dialog.setTitle("清空内容足迹").setMessage("确定清空吗?")
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                clear();
            }
        });

        dialog.show();
    }

    private void clear(){
        // Sends the delete request with no parameters. Only when the response parses does the list
        // empty: it clears, adds an empty batch, then calls notifyDataSetChanged.
        AsyncHttpClientUtil.post(getContext(), "https://api.artsite.example/AndroidApi/other.php?m=examine_del", new RequestParams(), new ResponseHandler(getContext(), true, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                showShortToast("清除成功");
                adapter.clear();
                adapter.addAll(new ArrayList<MyTrack>());
                adapter.notifyDataSetChanged();
            }
        });
    }
}
