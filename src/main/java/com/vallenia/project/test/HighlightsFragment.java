/*
 * Shows a vertical list of highlight items that the server returns ten per page, and ties its
 * scrolling to a collapsing header inside a CoordinatorLayout. initUi builds the list, its layout
 * manager and its load-more, no-more and error footers. initData asks for page 1, and initAction
 * lets a tap on the full-screen error view retry page 1. Every request goes through
 * getHighLightList. Its callbacks replace the items on page 1 and append them on later pages. They
 * also record the last page loaded in the page field, so the load-more callback can ask for the
 * next page.
 */
package com.vallenia.project.test;

import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.bean.HighLight;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.recyclerview.EasyRecyclerView;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
import com.vallenia.project.widget.support.APHeaderView;
import com.vallenia.project.widget.support.CommonListDecoration;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HighlightsFragment extends BaseFragment{

    private EasyRecyclerView rv;
    private FrameLayout error_layout;
    private HighlightsAdapter adapter;
    /**
     * Last page number that loaded successfully. It stays 0 until the first success, and load-more
     * always requests page + 1.
     */
    private int page;
    /**
     * Header that scrolls and snaps along with the list. When it is null, both scroll hooks in
     * initUi leave it alone.
     */
    private APHeaderView mHeaderView;


    public HighlightsFragment() {
    }

    /**
     * The header is null when the fragment is re-created by the system; scrolling then leaves it
     * alone.
     */
    public HighlightsFragment(APHeaderView mHeaderView) {
        super();
        this.mHeaderView=mHeaderView;
    }

    @Override
    protected void initUi() {

        rv = (EasyRecyclerView) contentView.findViewById(R.id.rv);
        error_layout = (FrameLayout) contentView.findViewById(R.id.error_layout);

        //初始化recyclerView
        LinearLayoutManager mLayoutManager=new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false){
            @Override
            public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
                int consumed=super.scrollVerticallyBy(dy, recycler, state);
                // A negative dy moves toward the top of the list. If the list consumes less than
                // it was asked, for example dy = -30 but only -10 because the top was reached, the
                // remaining -20 goes to the header behavior. The behavior can expand the header
                // within -getScrollRange() to 0. Its result is added to consumed, so the
                // RecyclerView treats the whole gesture as handled.
                if(dy<0 && mHeaderView!=null){//向下滑动
                    if(consumed!=dy){//不能向下滑动了
                        APHeaderView.Behavior behavior=mHeaderView.getBehavior();
                        if(behavior!=null){
                            consumed+=behavior.scroll((CoordinatorLayout)mHeaderView.getParent(),mHeaderView,dy-consumed,-mHeaderView.getScrollRange(),0);
                        }
                    }
                }
                return consumed;
            }
        };
        rv.setLayoutManager(mLayoutManager);
        adapter = new HighlightsAdapter(getContext());
        rv.setAdapterWithProgress(adapter);
        rv.addItemDecoration(new CommonListDecoration());

        rv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Once a drag or fling stops, checkSnap gets the header's parent and the header.
                // The cast assumes the header sits directly in a CoordinatorLayout.
                if(newState==RecyclerView.SCROLL_STATE_IDLE && mHeaderView!=null){
                    //停止滑动时模拟上下滚动
                    APHeaderView.Behavior behavior=mHeaderView.getBehavior();
                    if(behavior!=null){
                        behavior.checkSnap((CoordinatorLayout)mHeaderView.getParent(),mHeaderView);
                    }
                }
            }
        });
        //Adapter-加载更多
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // page holds the last page loaded, so this requests the next one.
                getHighLightList(page + 1);
            }
        });
        // 加载更多到底
        adapter.setNoMore(R.layout.loadmore_rv_nomore);
        //加载更多错误
        adapter.setError(R.layout.loadmore_rv_error)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the error footer calls resumeMore on the adapter so that more
                        // items can be loaded again.
                        adapter.resumeMore();
                    }
                });
    }

    @Override
    protected void initData() {
        // The first page is requested from the list's first-load callback.
        rv.loadFirst(new EasyRecyclerView.FirstUploadListener() {
            @Override
            public void firstUpload() {
                getHighLightList(1);
            }
        });
    }

    @Override
    protected void initAction() {
        error_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry from the error view starts again at page 1. On success, that clears the
                // old items.
                getHighLightList(1);
            }
        });
    }

    /**
     * The parameter page shadows the field. The field is only updated at the end of a successful
     * parse.
     */
    private void getHighLightList(final int page) {
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("pagesize", 10);
        AsyncHttpClientUtil.post(getActivity(), "https://api.paintapp.example/AndroidApi/favorites.php?m=highlights_total",
                params, new ResponseHandler(getActivity(), false, "") {

                    @Override
                    protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                        rv.setVisibility(View.VISIBLE);
                        error_layout.setVisibility(View.GONE);
                        // Adding an empty string turns the data value into text. When that text is
                        // empty, an empty list is added instead of parsing, and the page field
                        // stays unchanged. If the key is missing, get throws JSONException out of
                        // this method.
                        if (TextUtils.isEmpty(response.get("data") + "")) {
                            adapter.addAll(new ArrayList<HighLight>());
                            rv.setRefreshing(false);
                            return;
                        }
                        JSONArray data = response.getJSONArray("data");
                        Gson gson = new Gson();
                        // The anonymous TypeToken keeps the generic List<HighLight> type at
                        // runtime, so Gson builds HighLight objects rather than maps.
                        List<HighLight> hg_list = gson.fromJson(data.toString(), new TypeToken<List<HighLight>>() {
                        }.getType());
                        // Page 1, from the first load or a retry, replaces the items; later pages
                        // are appended.
                        if (page == 1) {
                            adapter.clear();
                        }
                        adapter.addAll(hg_list);
                        // The page is stored only after the items are added. A failed load-more
                        // therefore requests the same page number again.
                        HighlightsFragment.this.page = page;
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // The callback can arrive after the fragment has left its activity.
                        // getActivity then returns null and no view is touched.
                        if (getActivity() == null) {
                            return;
                        }
                        // If a later page fails, the loaded items stay visible and only the base
                        // failure handling runs. If page 1 fails, the list is swapped for the
                        // tappable error view.
                        if (page > 1) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            return;
                        }
                        rv.setVisibility(View.GONE);
                        error_layout.setVisibility(View.VISIBLE);
                        super.onFailure(statusCode, headers, responseString, throwable);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after both success and failure and clears the refresh state.
                        rv.setRefreshing(false);
                    }
                });
    }



    @Override
    protected int getMainLayout() {
        return R.layout.fragment_highlights;
    }
}
