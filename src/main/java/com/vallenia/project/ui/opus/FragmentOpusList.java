/*
 * Shows a paged list of works from one endpoint and reports the scroll direction to an outside
 * listener. The list can be narrowed by a category and by a choice filter. The title argument read
 * in initUi decides whether the choice filter is sent. categoryId is empty by default and is set
 * through setCategory, which reloads from page 1. Page 1 clears and refills the adapter, load-more
 * asks for page + 1, and page advances only after items are added. The host can also call
 * scrollToTop and register a ScrollStateChangeListener.
 */
package com.vallenia.project.ui.opus;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.adapter.OpusListAdapter;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.bean.Opus;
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

public class FragmentOpusList extends BaseFragment {

    private EasyRecyclerView rv;
    private OpusListAdapter adapter;

    private String title;
    /**
     * Holds only the most recent page that was parsed, not every item shown. The adapter keeps all
     * the loaded items.
     */
    private List<Opus> opusList;
    private int page;

    /**
     * An empty value means no category parameter is sent.
     */
    private String categoryId = "";

    /**
     * This may stay null, so the scroll callbacks check it before each call.
     */
    private ScrollStateChangeListener listener;

    @Override
    protected void initUi() {
        // The fragment must have arguments before initUi runs, because getArguments() is used here
        // without a null check.
        title = getArguments().getString("title");

        rv = (EasyRecyclerView) contentView.findViewById(R.id.rv);

        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new OpusListAdapter(getActivity());

        rv.setAdapterWithProgress(adapter);

        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getData(page + 1);
            }
        });

        adapter.setNoMore(R.layout.loadmore_rv_nomore);

        adapter.setError(R.layout.loadmore_rv_error)
                .setOnClickListener(new View.OnClickListener() {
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
    }

    @Override
    protected void initAction() {
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(1);
            }
        });

        // The detector is built with 16 dp converted to pixels for the device, which gives 32 px
        // at density 2. Its up and down events are forwarded to the listener when one is set.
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
    public int getMainLayout() {
        return R.layout.layout_list_with_no_toolbar;
    }

    private void getData(final int index) {
        // No request is made while the fragment is detached.
        if (getActivity() == null) return;

        RequestParams params = new RequestParams();
        // Only a title equal to the literal 热门 adds choice=examine, and any other title sends no
        // choice.
        if (TextUtils.equals(title, "热门")) {
            params.put("choice", "examine");
        }
        if (!TextUtils.isEmpty(categoryId)) {
            params.put("fication", categoryId);
        }
        params.put("page", index);
        params.put("pagesize", 10);

        AsyncHttpClientUtil.post(getActivity(), "https://api.paintapp.example/AndroidApi/painting.php?m=painting_copys", params, new ResponseHandler(getActivity(), false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                if (getActivity() == null) return;

                // An empty data value cannot be read as an array, so it is handled as a page with
                // no items. Page 1 still clears the list, and page keeps its old value.
                if (TextUtils.isEmpty(String.valueOf(response.get("data")))) {
                    if (index == 1) {
                        adapter.clear();
                    }
                    adapter.addAll(new ArrayList<Opus>());
                    rv.setRefreshing(false);
                    return;
                }

                // The array text is parsed by Gson into Opus objects and kept in opusList before
                // being added.
                JSONArray data = response.getJSONArray("data");
                Gson gson = new Gson();
                opusList = gson.fromJson(data.toString(), new TypeToken<List<Opus>>() {
                }.getType());

                if (index == 1) {
                    adapter.clear();
                }

                adapter.addAll(opusList);
                page = index;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                if (getActivity() == null) return;
                super.onFailure(statusCode, headers, responseString, error);
                // Only a failed first page shows the full error view.
                if (index == 1) {
                    rv.showError();
                }
            }

            @Override
            public void onFinish() {
                if (getActivity() == null) return;
                super.onFinish();
                rv.setRefreshing(false);
            }
        });
    }

    /**
     * Changing the category restarts from page 1, so the adapter is cleared when the reply
     * arrives. Nothing is requested while the fragment is detached.
     */
    public void setCategory(String categoryId) {
        this.categoryId = categoryId;
        getData(1);
    }

    public void setScrollStateChangeListener(ScrollStateChangeListener listener) {
        this.listener = listener;
    }

    public interface ScrollStateChangeListener {
        void scrollUp();

        void scrollDown();
    }

    /**
     * This does nothing while the fragment is detached and scrolls the list back to position 0
     * otherwise.
     */
    public void scrollToTop() {
        if (getActivity() != null)
            rv.getRecyclerView().smoothScrollToPosition(0);
    }
}
