/*
 * Shows a pageable, pull-to-refresh list of MaterialGood rows in an EasyRecyclerView and reports
 * scroll direction to a parent through the inherited listener. The first load, a refresh and each
 * load-more all go through getMaterialGoodList. That method waits one second and then adds ten
 * default-constructed MaterialGood objects, clearing the adapter first for page 1. The page field
 * records the last page delivered, which load-more uses to request the next one.
 */
package com.vallenia.project.ui.materialshop;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.adapter.MaterialGoodListAdapter;
import com.vallenia.project.base.BaseFragmentWithScroll;
import com.vallenia.project.bean.MaterialGood;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.widget.recyclerview.EasyRecyclerView;
import com.vallenia.project.widget.recyclerview.RecyclerViewDetector;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentGoodList extends BaseFragmentWithScroll {
    private EasyRecyclerView rv;
    private MaterialGoodListAdapter adapter;
    private int page;

    @Override
    protected void initUi() {
        rv = (EasyRecyclerView) contentView.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.setAdapterWithProgress(adapter = new MaterialGoodListAdapter(getActivity()));
        // Load-more asks for the page after the last one delivered; page advances only once items
        // are added, so a repeated trigger before then asks for the same page.
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getMaterialGoodList(page + 1);
            }
        });
        adapter.setNoMore(R.layout.loadmore_rv_nomore);
        // Tapping the error footer resumes load-more, which retries the next page.
        adapter.setError(R.layout.loadmore_rv_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.resumeMore();
            }
        });
    }

    @Override
    protected void initData() {
        // loadFirst starts the first request for page 1 through this callback.
        rv.loadFirst(new EasyRecyclerView.FirstUploadListener() {
            @Override
            public void firstUpload() {
                getMaterialGoodList(1);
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
                getMaterialGoodList(1);
            }
        });
        // The 16dp threshold is converted to pixels for RecyclerViewDetector; listener can be null
        // when no parent has set it, hence the checks.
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

    private void getMaterialGoodList(final int index) {

        // The Handler is bound to the calling thread's looper, so the list is built and the
        // adapter updated on that thread one second later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                List<MaterialGood> list = new ArrayList<>();
                list.add(new MaterialGood());
                list.add(new MaterialGood());
                list.add(new MaterialGood());
                list.add(new MaterialGood());
                list.add(new MaterialGood());
                list.add(new MaterialGood());
                list.add(new MaterialGood());
                list.add(new MaterialGood());
                list.add(new MaterialGood());
                list.add(new MaterialGood());
                // Page 1 replaces the contents, so a refresh does not duplicate rows; every other
                // page appends to them.
                if (index == 1) {
                    adapter.clear();
                }
                adapter.addAll(list);
                page = index;

            }
        }, 1000);
    }


}
