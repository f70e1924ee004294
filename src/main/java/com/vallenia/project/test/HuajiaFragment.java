/*
 * Shows a paged list of Huaga records fetched from the server, with load-more, and ties the list's
 * scrolling to a collapsible header. initUi builds the layout manager, adapter and footer states,
 * initData requests page 1 through the list's first-load hook, and getHuagaList posts page and
 * pagesize. A response for page 1 replaces the list and a response for a later page appends to it.
 * The field page remembers the last page that loaded, so load-more asks for the one after it. When
 * a header is supplied, upward scroll the list cannot use is handed to the header's behavior, and
 * the header is checked for snapping once scrolling stops.
 */
package com.vallenia.project.test;

import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.bean.Huaga;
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

public class HuajiaFragment extends BaseFragment{
    private APHeaderView mHeaderView;
    private EasyRecyclerView rv;
    private HuajiaAdapter adapter;
    private FrameLayout error_layout;
    private int page;
    /**
     * With this constructor mHeaderView stays null, and both the scroll hand-off and the snap
     * check are skipped.
     */
    public HuajiaFragment(){
    }
    public  HuajiaFragment(APHeaderView mHeaderView){
        this.mHeaderView=mHeaderView;
    }
    @Override
    protected void initUi() {
        rv= (EasyRecyclerView) contentView.findViewById(R.id.rv);
        error_layout= (FrameLayout) contentView.findViewById(R.id.error_layout);
        LinearLayoutManager lm=new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false){
            @Override
            public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
                // The list scrolls first; consumed is the distance it actually moved.
                int consumed = super.scrollVerticallyBy(dy, recycler, state);
                if (dy < 0 && consumed != dy && mHeaderView != null) {  //列表已到顶，把剩余的下拉距离交给头部
                    // Example: dy -30 with the list consuming only -10 passes -20 to the header,
                    // bounded between minus its scroll range and 0. Whatever the header takes is
                    // added, so the caller sees the combined movement.
                    APHeaderView.Behavior behavior = mHeaderView.getBehavior();
                    if (behavior != null)
                        consumed += behavior.scroll((CoordinatorLayout) mHeaderView.getParent(), mHeaderView,
                                dy - consumed, -mHeaderView.getScrollRange(), 0);
                }
                return consumed;
            }
        };
        rv.setLayoutManager(lm);
        adapter=new HuajiaAdapter(getContext());
        rv.setAdapterWithProgress(adapter);
        rv.addItemDecoration(new CommonListDecoration());
        rv.setOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Once the list comes to rest, the header behavior checks its snap position.
                if(newState==RecyclerView.SCROLL_STATE_IDLE && mHeaderView!=null){
                    APHeaderView.Behavior behavior=mHeaderView.getBehavior();
                    if(behavior!=null){
                        behavior.checkSnap((CoordinatorLayout) mHeaderView.getParent(),mHeaderView);
                    }
                }
            }
        });
        // Load-more asks for page+1. Because page is only updated after a successful load, a page
        // that failed is asked for again.
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getHuagaList(page+1);
            }
        });
        adapter.setNoMore(R.layout.loadmore_rv_nomore);
        // Tapping the error footer calls resumeMore to retry loading more.
        adapter.setError(R.layout.loadmore_rv_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.resumeMore();
            }
        });
    }

    @Override
    protected void initData() {
        // The first load goes through the list's loadFirst hook, which receives the callback that
        // requests page 1.
        rv.loadFirst(new EasyRecyclerView.FirstUploadListener(){
            @Override
            public void firstUpload() {
                getHuagaList(1);
            }
        });
    }

    @Override
    protected void initAction() {
        // Tapping the full-screen error layout reloads from page 1.
        error_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHuagaList(1);
            }
        });
    }

    @Override
    protected int getMainLayout() {
        return R.layout.fragment_huajia;
    }
    /**
     * index is the 1-based page number, and each request asks for up to 10 items.
     */
    private void getHuagaList(final int index){
        RequestParams params=new RequestParams();
        params.put("page",index);
        params.put("pagesize",10);
        AsyncHttpClientUtil.post(getActivity(), "https://api.paintapp.example/AndroidApi/favorites.php?m=favorites_total", params, new ResponseHandler(getActivity(),false,""){
            @Override
            protected void OnSuccessContentParse(JSONObject object) throws JSONException {
                // Any parsed response brings the list back and hides the full-screen error.
                rv.setVisibility(View.VISIBLE);
                error_layout.setVisibility(View.GONE);
                // When "data" turns into an empty string, page 1 is cleared and an empty list is
                // added. The refresh indicator stops, and the method returns before page changes.
                if(TextUtils.isEmpty(String.valueOf(object.get("data")))){
                    if(index==1){
                        adapter.clear();
                    }
                    adapter.addAll(new ArrayList<Huaga>());
                    rv.setRefreshing(false);
                    return;
                }
                JSONArray jsonArray=object.getJSONArray("data");
                Gson gson=new Gson();
                // The TypeToken keeps the generic List<Huaga> type, so Gson builds Huaga objects
                // from the array.
                List<Huaga> list=gson.fromJson(jsonArray.toString(),new TypeToken<List<Huaga>>(){}.getType());
                // Page 1 replaces the current rows; later pages are appended below them.
                if(index==1){
                    adapter.clear();
                }
                adapter.addAll(list);
                // page is recorded only here, after the items are added, so the next load-more
                // continues from this page.
                page = index;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The response can arrive after the fragment is detached; then getActivity is null
                // and the views are left alone.
                if(getActivity()==null){
                    return;
                }
                // Only a failed first page swaps in the error layout; a failed later page leaves
                // the loaded rows in place.
                if(index==1){
                    rv.setVisibility(View.GONE);
                    error_layout.setVisibility(View.VISIBLE);
                }
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFinish() {
                // The refresh indicator stops after both success and failure.
                super.onFinish();
                rv.setRefreshing(false);
            }
        });
    }
}
