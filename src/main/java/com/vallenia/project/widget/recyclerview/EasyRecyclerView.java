package com.vallenia.project.widget.recyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.vallenia.project.R;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;

/**
 * A RecyclerView inside a pull-to-refresh layout, with a progress, an empty and an error view
 * shown in its place. Once an adapter is set, every change of its data shows the list, or the
 * empty view when there is nothing to show.
 */
public class EasyRecyclerView extends FrameLayout {

    /**
     * Requests the first page; see {@link #loadFirst}.
     */
    public interface FirstUploadListener {
        void firstUpload();
    }

    private SwipeRefreshLayout swipe;
    private RecyclerView recycler;
    private View progressView;
    private View emptyView;
    private View errorView;

    private FirstUploadListener firstUploadListener;
    private RecyclerView.OnScrollListener scrollListener;

    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            showDataOrEmpty();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            showDataOrEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            showDataOrEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            showDataOrEmpty();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            showDataOrEmpty();
        }
    };

    public EasyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.easyrecyclerview, this);
        swipe = (SwipeRefreshLayout) findViewById(R.id.easyrecyclerview_swipe);
        recycler = (RecyclerView) findViewById(R.id.easyrecyclerview_recycler);
        progressView = findViewById(R.id.easyrecyclerview_progress);
        emptyView = findViewById(R.id.easyrecyclerview_empty);
        errorView = findViewById(R.id.easyrecyclerview_error);
        // Pulling does nothing until a refresh listener is set.
        swipe.setEnabled(false);
        // A tap on the error view runs the first load again.
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (firstUploadListener != null) {
                    loadFirst(firstUploadListener);
                }
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return recycler;
    }

    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        recycler.setLayoutManager(manager);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recycler.addItemDecoration(decoration);
    }

    /**
     * Replaces the scroll listener set before, if any.
     */
    public void setOnScrollListener(RecyclerView.OnScrollListener listener) {
        if (scrollListener != null) {
            recycler.removeOnScrollListener(scrollListener);
        }
        scrollListener = listener;
        if (listener != null) {
            recycler.addOnScrollListener(listener);
        }
    }

    public void scrollToPosition(int position) {
        recycler.scrollToPosition(position);
    }

    public void setRecyclerPadding(int left, int top, int right, int bottom) {
        recycler.setPadding(left, top, right, bottom);
    }

    /**
     * Also applies to the list, so rows scroll through the padding set by setRecyclerPadding.
     */
    @Override
    public void setClipToPadding(boolean clipToPadding) {
        super.setClipToPadding(clipToPadding);
        if (recycler != null) {
            recycler.setClipToPadding(clipToPadding);
        }
    }

    /**
     * Sets the adapter and shows the list at once.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        attachAdapter(adapter);
        showRecycler();
    }

    /**
     * Sets the adapter and shows the progress view until its data first changes.
     */
    public void setAdapterWithProgress(RecyclerView.Adapter adapter) {
        attachAdapter(adapter);
        showProgress();
    }

    private void attachAdapter(RecyclerView.Adapter adapter) {
        RecyclerView.Adapter old = recycler.getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(dataObserver);
        }
        recycler.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
    }

    /**
     * Shows the progress view and asks for the first page once the caller has set the list up
     * (some set their adapter or user after this call). The listener is kept, so a tap on the
     * error view asks again.
     */
    public void loadFirst(final FirstUploadListener listener) {
        firstUploadListener = listener;
        showProgress();
        post(new Runnable() {
            @Override
            public void run() {
                listener.firstUpload();
            }
        });
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        swipe.setEnabled(true);
        swipe.setOnRefreshListener(listener);
    }

    /**
     * Shows or stops the pull-to-refresh spinner. The callers stop it when a request has ended;
     * if a load-more of the adapter was still waiting then, it ended without data, and the
     * adapter's load-more row turns to its error view.
     */
    public void setRefreshing(boolean refreshing) {
        swipe.setRefreshing(refreshing);
        if (!refreshing && recycler.getAdapter() instanceof RecyclerArrayAdapter) {
            ((RecyclerArrayAdapter) recycler.getAdapter()).pauseMore();
        }
    }

    private void showDataOrEmpty() {
        RecyclerView.Adapter adapter = recycler.getAdapter();
        int count;
        if (adapter instanceof RecyclerArrayAdapter) {
            RecyclerArrayAdapter arrayAdapter = (RecyclerArrayAdapter) adapter;
            count = arrayAdapter.getCount() + arrayAdapter.getHeaderCount();
        } else {
            count = adapter.getItemCount();
        }
        if (count == 0) {
            showEmpty();
        } else {
            showRecycler();
        }
    }

    public void showRecycler() {
        show(swipe);
    }

    public void showProgress() {
        show(progressView);
    }

    public void showEmpty() {
        show(emptyView);
    }

    public void showError() {
        show(errorView);
    }

    private void show(View shown) {
        swipe.setVisibility(shown == swipe ? VISIBLE : GONE);
        progressView.setVisibility(shown == progressView ? VISIBLE : GONE);
        emptyView.setVisibility(shown == emptyView ? VISIBLE : GONE);
        errorView.setVisibility(shown == errorView ? VISIBLE : GONE);
    }
}
