/*
 * Shows the logged-in user's Huaga items in a two-column grid through MyHuagaAdapter, fetched from
 * NetWorkUtil.MY_HUAGA with only the user id. The first load, pull-to-refresh and the load-more
 * footer all call getHuagaList. Only index 1 sends a request, and its answer replaces the whole
 * adapter content. Any later index adds an empty batch instead, so the list never grows past what
 * that one answer returned. initUi creates rv and adapter, which every other hook and callback
 * uses.
 */
package com.vallenia.project.testpersonalcenter;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.bean.Huaga;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.NetWorkUtil;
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
 * 我的收藏里的"画夹"页：ui.my.MyHuagaActivity的Fragment版，两列列出我的画夹，
 * 每项可打开、管理、编辑和删除（见MyHuagaAdapter）
 */
public class FragmentMyHuaga extends BaseFragment {

    private EasyRecyclerView rv;
    /**
     * Created in initUi; the span lookup reads it to find the footer position.
     */
    private MyHuagaAdapter adapter;
    /**
     * Set only after a successful index-1 answer, so it is 0 or 1, and load more always asks for
     * index 2.
     */
    private int page;

    @Override
    protected int getMainLayout() {
        return R.layout.layout_list_with_no_toolbar;
    }

    @Override
    protected void initUi() {
        rv = (EasyRecyclerView) contentView.findViewById(R.id.rv);
        // Two columns; getSpanSize gives the load-more footer both of them.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 加载更多的footer占满一行
                return position == adapter.getCount() ? 2 : 1;
            }
        });
        rv.setLayoutManager(manager);
        // 6dp on all four sides; with clipping off, items scroll through the padding instead of
        // being cut at its edge.
        int padding = DensityUtil.dp2px(getActivity(), 6f);
        rv.setRecyclerPadding(padding, padding, padding, padding);
        rv.setClipToPadding(false);
        rv.getRecyclerView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        rv.setAdapterWithProgress(adapter = new MyHuagaAdapter(getActivity()));
        // Load more asks for the page after the last one that arrived.
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getHuagaList(page + 1);
            }
        });
        adapter.setNoMore(R.layout.loadmore_rv_nomore);
        // A tap on the error footer retries the load that failed.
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

    /**
     * 画夹列表一次返回全部，第二页起不再请求，只结束加载更多
     */
    private void getHuagaList(final int index) {
        // The answer can arrive after the fragment is detached or the user logged out; with no
        // activity or no user there is nothing to ask for.
        if (getActivity() == null || GlobalInfoManager.getUserInfo(getActivity()) == null) {
            return;
        }
        // Example: page is 1, load more calls with 2; no request is sent, and half a second later
        // an empty batch ends the footer and the refresh spinner stops.
        if (index != 1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.addAll(new ArrayList<Huaga>());
                    rv.setRefreshing(false);
                }
            }, 500);
            return;
        }
        // The server returns every item at once, so no page arguments are sent.
        RequestParams params = new RequestParams();
        params.put("userid", GlobalInfoManager.getUserInfo(getActivity()).getUserid());
        AsyncHttpClientUtil.post(getActivity(), NetWorkUtil.MY_HUAGA, params, new ResponseHandler(getActivity(), false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                if (getActivity() == null) {
                    return;
                }
                // An empty data value, such as "", means the user has none; both branches clear
                // first so a refresh drops earlier rows.
                if (!TextUtils.isEmpty(String.valueOf(response.get("data")))) {
                    JSONArray data = response.getJSONArray("data");
                    // Gson maps each object of data onto a Huaga.
                    List<Huaga> list = new Gson().fromJson(data.toString(), new TypeToken<List<Huaga>>() {
                    }.getType());
                    // Cleared only after parsing, so a malformed answer leaves the current rows on
                    // screen.
                    adapter.clear();
                    adapter.addAll(list);
                    page = index;
                } else {
                    adapter.clear();
                    adapter.addAll(new ArrayList<Huaga>());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (getActivity() == null) {
                    return;
                }
                super.onFailure(statusCode, headers, responseString, throwable);
                // Shown for a failed refresh as well as the first load, since only index 1 ever
                // sends a request.
                rv.showError();
            }

            @Override
            public void onFinish() {
                if (getActivity() == null) {
                    return;
                }
                // The spinner is stopped here so it ends after success and failure alike.
                super.onFinish();
                rv.setRefreshing(false);
            }
        });
    }
}
