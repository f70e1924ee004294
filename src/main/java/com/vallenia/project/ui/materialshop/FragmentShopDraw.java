/*
 * Lists the paintings that use a given material in a two-column grid, with a full-width header
 * naming the material. The material id and title come from the fragment arguments, and without
 * either one nothing is loaded. getDrawList posts the page number with a page size of 20 and, on
 * success, parses the data array with Gson into Draw objects. Page 1 replaces the list and later
 * pages append to it. The page field holds the last page parsed, and load-more requests the one
 * after it. A failure on page 1 shows the error view, each finished request stops the refresh
 * indicator, and scroll direction is passed on to the parent listener.
 */
package com.vallenia.project.ui.materialshop;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.adapter.MaterialDrawListAdapter;
import com.vallenia.project.base.BaseFragmentWithScroll;
import com.vallenia.project.bean.Draw;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.LogUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.recyclerview.EasyRecyclerView;
import com.vallenia.project.widget.recyclerview.RecyclerViewDetector;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
import com.vallenia.project.widget.recyclerview.decoration.SpaceDecoration;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentShopDraw extends BaseFragmentWithScroll {
    private EasyRecyclerView rv;
    private MaterialDrawListAdapter adapter;
    private int page;
    private String id;
    private String title;

    @Override
    protected void initUi() {
        rv = (EasyRecyclerView) contentView.findViewById(R.id.rv);
        final GridLayoutManager lm = new GridLayoutManager(getActivity(), 2);
        lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 is the header, and with one header in place getCount() + 1 is the row
                // after the last item, so both span two columns. For example, with 20 items, rows
                // 1–20 take one column each and row 21 takes two.
                if (position == 0 || position == adapter.getCount() + 1) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        rv.setLayoutManager(lm);
        // Adds 8dp of spacing, converted to pixels, between grid cells.
        rv.addItemDecoration(new SpaceDecoration(DensityUtil.dp2px(getActivity(), 8)));
        rv.setAdapterWithProgress(adapter = new MaterialDrawListAdapter(getActivity()));
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getDrawList(page + 1);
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
        Bundle bundle = getArguments();
        id = bundle.getString("materialId");
        title = bundle.getString("materialTitle");
        // Without both arguments the list is not loaded and no header is added; getDrawList
        // repeats this check for refresh and load-more.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(title)) {
            return;
        }
        // Checking the header count stops a second header from being added when initData runs
        // again on an adapter that already has one.
        if (adapter.getHeaderCount() == 0) {
            addHeader();
        }
        rv.loadFirst(new EasyRecyclerView.FirstUploadListener() {
            @Override
            public void firstUpload() {
                getDrawList(1);
            }
        });
    }

    @Override
    protected int getMainLayout() {
        return R.layout.layout_list_with_no_toolbar;
    }

    @Override
    protected void initAction() {
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDrawList(1);
            }
        });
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

    // 画谱列表
    private void getDrawList(final int index) {

        // A fragment without an activity has no context for the request, so nothing is sent.
        if (getActivity() == null) {
            return;
        }

        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(title)) {
            return;
        }

        // 参数
        RequestParams params = new RequestParams();
        params.put("newsid", id);
        params.put("page", index);
        // Pages are 1-based: the first load and a refresh send 1, and load-more sends page + 1.
        params.put("pagesize", 20);
        LogUtil.d(getActivity(), "getDrawList",
                "url=https://api.example/AndroidApi/publicedit.php?m=publicedit_paintlist");
        LogUtil.d(getActivity(), "getDrawList", "params=" + params);
        AsyncHttpClientUtil.post(getActivity(),
                "https://api.example/AndroidApi/publicedit.php?m=publicedit_paintlist", params,
                new ResponseHandler(getActivity(), false, "") {

                    @Override
                    protected void OnSuccessContentParse(JSONObject content)
                            throws JSONException {
                        // Responses can arrive after the fragment is detached; the same check in
                        // onFailure and onFinish stops them from touching views then.
                        if (getActivity() == null) {
                            return;
                        }
                        // 判断data里面是否什么都没有
                        if (TextUtils.isEmpty(String.valueOf(content
                                .get("data")))) {

                            // An empty string value for data adds an empty list and leaves both
                            // the current rows and page unchanged; a JSON array takes the other
                            // branch.
                            adapter.addAll(new ArrayList<Draw>());
                        } else {
                            JSONArray arr = content.getJSONArray("data");
                            List<Draw> list = new Gson().fromJson(arr.toString(), new TypeToken<List<Draw>>() {
                            }.getType());
                            // A page-1 response clears the rows, and the header is added back only
                            // when none remains afterwards, so a refresh ends with a single
                            // header.
                            if (index == 1) {
                                adapter.clear();

                                if (adapter.getHeaderCount() == 0) {
                                    addHeader();
                                }


                            }
                            adapter.addAll(list);
                            // page advances only after a successful parse, so a failed load-more
                            // retries the same next page.
                            page = index;
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String errorResponse, Throwable e) {
                        super.onFailure(statusCode, headers, errorResponse, e);
                        if (getActivity() == null) {
                            return;
                        }
                        // Only a failed first page swaps the list for the error view; a failed
                        // later page leaves the shown rows in place.
                        if (index == 1) {
                            rv.showError();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (getActivity() == null) {
                            return;
                        }
                        // onFinish runs after success or failure, so the pull-to-refresh spinner
                        // is stopped either way.
                        rv.setRefreshing(false);
                    }
                });
    }

    /**
     * The header text is built from title when its view is created: "以下画谱也使用了 " followed by the
     * material title.
     */
    private void addHeader() {
        adapter.addHeader(new RecyclerArrayAdapter.ItemView() {

            @Override
            public View onCreateView(ViewGroup parent) {

                View header = getActivity().getLayoutInflater().inflate(
                        R.layout.fragment_shop_draw_header, null);
                ((TextView) header.findViewById(R.id.tv_hint)).setText(TextUtils.concat(
                        "以下画谱也使用了 ", title));
                return header;
            }

            @Override
            public void onBindView(View headerView) {

            }
        });
    }


}
