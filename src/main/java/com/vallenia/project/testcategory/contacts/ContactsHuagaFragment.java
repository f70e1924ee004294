/*
 * Fragment that shows a list of Master entries with pull-to-refresh, load-more footers and scroll
 * events passed to a listener held by the base class. initUi builds the list and its footers,
 * initData starts the first load, and initAction wires refresh and scrolling; every load goes
 * through getMasterList. Only page 1 is fetched from the server. Any later page finishes after a
 * short delay with an empty batch, so the list holds only the first response.
 */
package com.vallenia.project.testcategory.contacts;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseFragmentWithScroll;
import com.vallenia.project.bean.Master;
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

/**
 * 画家/作品达人界面
 */

public class ContactsHuagaFragment extends BaseFragmentWithScroll {


    /**
     * Created in initUi; the footer callbacks and getMasterList all refer to it, so initUi has to
     * run before initData.
     */
    private ContactsAdapter adapter;
    /**
     * Index of the last page whose rows were added; it is set only after a successful page-1
     * parse, so load-more then asks for page 2.
     */
    private int page;
    private EasyRecyclerView rv;

    @Override
    protected void initUi() {
        rv = (EasyRecyclerView) contentView.findViewById(R.id.contacts_huaga_recyclerView);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.setAdapterWithProgress(adapter = new ContactsAdapter(getActivity()));
        // Reaching the footer requests the next page; with page at 1 this calls getMasterList(2).
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getMasterList(page + 1);
            }
        });
        adapter.setNoMore(R.layout.loadmore_rv_nomore);
        // Tapping the error footer retries load-more through resumeMore.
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
                getMasterList(1);
            }
        });
    }

    @Override
    protected void initAction() {
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMasterList(1);
            }
        });
        // The scroll threshold is 16 dp converted to pixels; listener is null when no host has
        // registered one, hence the checks.
        rv.setOnScrollListener(new RecyclerViewDetector(DensityUtil.dp2px(getActivity(), 16)) {
            @Override
            protected void onScrollUp() {
                if (listener != null) {
                    listener.scrollUp();
                }
            }

            @Override
            protected void onScrollDown() {
                if (listener != null) {
                    listener.scrollDown();
                }
            }
        });
    }

    @Override
    protected int getMainLayout() {
        return R.layout.fragment_contacts_huaga;
    }
    

    /**
     * 画家/作品达人列表
     */
    private void getMasterList(final int index) {
        // Stops when the fragment is detached, because the request and the callbacks need the
        // activity.
        if (getActivity() == null) return;
        // Any index other than 1 sends no request: after 500 ms an empty batch is added and the
        // refresh spinner stops. Example: load-more with page 1 calls index 2, which ends here.
        if (index != 1) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.addAll(new ArrayList<Master>());
                    rv.setRefreshing(false);
                }
            }, 500);
            return;
        }
        AsyncHttpClientUtil.post(getActivity(), "https://api.sample-host.example/AndroidApi/painting.php?m=painting_active", new RequestParams(), new ResponseHandler(getActivity(), false, "") {

            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                // The response can arrive after the fragment has been detached.
                if (getActivity() == null) return;
                // 得到返回的数据后的操作
                if (TextUtils.isEmpty(String.valueOf(response.get("data")))) {
                    adapter.clear();
                    adapter.addAll(new ArrayList<Master>());
                    return;
                }
                // Any other "data" must be a JSON array; otherwise getJSONArray throws
                // JSONException.
                JSONArray data = response.getJSONArray("data");
                Gson gson = new Gson();
                List<Master> masterList = gson.fromJson(data.toString(), new TypeToken<List<Master>>() {
                }.getType());
                // Page 1 replaces the current rows, so a refresh does not duplicate them.
                if (index == 1) {
                    adapter.clear();
                }
                adapter.addAll(masterList);
                page = index;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                if (getActivity() == null) return;
                super.onFailure(statusCode, headers, responseString, throwable);
                // The error view is used only for page 1; later pages never send a request.
                if (index == 1) {
                    rv.showError();
                }
            }

            @Override
            public void onFinish() {
                if (getActivity() == null) return;
                super.onFinish();
                // Runs after both success and failure, so the spinner stops either way.
                rv.setRefreshing(false);
            }
        });

    }

}
