/*
 * Fragment showing one page-by-page list of the current user's collected items, with the category
 * picked by the "title" argument. The first load and pull-to-refresh request page 1, the adapter's
 * load-more callback requests page + 1, and page holds the last page that returned items. Each
 * response is parsed with Gson into MyCollection objects, and a page-1 response replaces the list
 * instead of appending to it. Scroll direction is passed to the inherited listener.
 */
package com.vallenia.project.ui.my;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseFragmentWithScroll;
import com.vallenia.project.bean.MyCollection;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testpersonalcenter.MyCollectionListAdapter2;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.recyclerview.EasyRecyclerView;
import com.vallenia.project.widget.recyclerview.RecyclerViewDetector;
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

public class FragmentCollectList extends BaseFragmentWithScroll {

    private EasyRecyclerView rv;
    private String title;
    private MyCollectionListAdapter2 adapter;
    /**
     * The last page that returned items. After page 2 loads, load-more asks for 3; it is updated
     * only in the branch that receives items.
     */
    private int page;

    @Override
    public int getMainLayout() {
        return R.layout.layout_list_with_no_toolbar;
    }

    @Override
    protected void initUi() {
        // Must equal one of the two titles checked in getCollectionList, or no request is ever
        // sent.
        title=getArguments().getString("title");
        rv= (EasyRecyclerView) contentView.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.setAdapterWithProgress(adapter=new MyCollectionListAdapter2(getActivity()));
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getCollectionList(page+1);
            }
        });
        adapter.setNoMore(R.layout.loadmore_rv_nomore);
        // Tapping the error footer calls resumeMore, which starts loading more again and so calls
        // onLoadMore.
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
                getCollectionList(1);
            }
        });
    }

    @Override
    protected void initAction() {
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCollectionList(1);
            }
        });
        // Uses a 16dp scroll threshold converted to pixels. The null checks allow the fragment to
        // run with no listener attached.
        rv.setOnScrollListener(new RecyclerViewDetector(DensityUtil.dp2px(getActivity(),16)){
            @Override
            protected void onScrollUp() {
                if(listener!=null){
                    listener.scrollUp();
                }
            }

            @Override
            protected void onScrollDown() {
                if(listener!=null){
                    listener.scrollDown();
                }
            }
        });
    }

    private void getCollectionList(final int index){
        // A detached fragment has no activity to build the request from, so it skips the load.
        if(getActivity()==null){
            return;
        }
        RequestParams params=new RequestParams();
        params.put("tuserid", GlobalInfoManager.getUserInfo(getActivity()).getUserid());
        params.put("page", index);
        params.put("pagesize", 10);
        // Maps the title to a category id: the first title gives 6 and the second gives 61. Any
        // other title returns before a request is made.
        if(TextUtils.equals(title,"画谱")){
            params.put("catid",6);
        }else if(TextUtils.equals(title,"作品")){
            params.put("catid",61);
        }else{
            return;
        }
        AsyncHttpClientUtil.post(getActivity(),"https://api.app-service.example/AndroidApi/other.php?m=collectionlist",params,new ResponseHandler(getActivity(), false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject data) throws JSONException {
                if(getActivity()==null){
                    return;
                }
                // An empty string value for "data" means no items. The empty addAll still hands
                // the adapter a result for this load, and page stays where it was.
                if(TextUtils.isEmpty(String.valueOf(data.get("data")))){
                    if (index == 1) {
                        adapter.clear();
                    }
                    adapter.addAll(new ArrayList());
                    rv.setRefreshing(false);
                }else{
                    JSONArray dataList=data.getJSONArray("data");
                    Gson gson=new Gson();
                    List<MyCollection> list=gson.fromJson(dataList.toString(),new TypeToken<List<MyCollection>>(){}.getType());
                    // A refresh or first load clears the old rows so that page 1 replaces the list
                    // rather than being appended to it.
                    if(index==1){
                        adapter.clear();
                    }
                    adapter.addAll(list);
                    adapter.notifyDataSetChanged();
                    page=index;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if(getActivity()==null){
                    return;
                }
                super.onFailure(statusCode, headers, responseString, throwable);
                // The full error view appears only when the first page fails; a failed later page
                // leaves the loaded rows shown.
                if(index==1) {
                    rv.showError();
                }
            }

            @Override
            public void onFinish() {
                if(getActivity()==null){
                    return;
                }
                super.onFinish();
                // Runs after both success and failure, so the pull-to-refresh spinner always
                // stops.
                rv.setRefreshing(false);
            }
        });
    }
}
