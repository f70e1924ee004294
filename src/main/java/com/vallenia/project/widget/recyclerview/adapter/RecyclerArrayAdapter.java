package com.vallenia.project.widget.recyclerview.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Adapter over a list of T, shown between optional header and footer rows. With {@link #setMore}
 * a last "load more" row follows the footers: when it is bound (scrolled into view) it asks its
 * listener for more once. Data added afterwards brings the row back in its "more" form, an empty
 * addition means there is no more (the {@link #setNoMore} view), and a load that ended without
 * data shows the {@link #setError} view until {@link #resumeMore} asks again.
 * <p>
 * Positions: headers come first, so item i of the data sits at {@code getHeaderCount() + i}; the
 * load-more row sits at {@code getHeaderCount() + getCount() + footers}.
 */
public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * A header or footer row: its view is made once per holder and bound whenever it is shown.
     */
    public interface ItemView {
        View onCreateView(ViewGroup parent);

        void onBindView(View headerView);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private static final int TYPE_MORE = -1;
    /**
     * Headers and footers get view types below this one, one type per ItemView, so a recycled
     * holder is only ever rebound to the ItemView that created its view.
     */
    private static final int TYPE_ITEM_VIEW_BASE = -2;

    private static final int STATE_MORE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_NO_MORE = 2;
    private static final int STATE_ERROR = 3;

    private final Context context;
    private final List<T> mObjects = new ArrayList<>();

    private final List<ItemView> headers = new ArrayList<>();
    private final List<ItemView> footers = new ArrayList<>();
    private final List<Integer> headerTypes = new ArrayList<>();
    private final List<Integer> footerTypes = new ArrayList<>();
    private int nextItemViewType = TYPE_ITEM_VIEW_BASE;

    private OnLoadMoreListener loadMoreListener;
    private View moreView;
    private View noMoreView;
    private View errorView;
    private int moreState = STATE_MORE;

    public RecyclerArrayAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Creates the holder of a data row.
     */
    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    // ---- data ----

    public int getCount() {
        return mObjects.size();
    }

    public T getItem(int position) {
        return mObjects.get(position);
    }

    public void add(T object) {
        mObjects.add(object);
        dataAdded(1);
    }

    public void addAll(Collection<? extends T> collection) {
        if (collection != null) {
            mObjects.addAll(collection);
        }
        dataAdded(collection == null ? 0 : collection.size());
    }

    public void remove(T object) {
        if (mObjects.remove(object)) {
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the list; a following load starts over, so the load-more row asks again.
     */
    public void clear() {
        mObjects.clear();
        moreState = STATE_MORE;
        notifyDataSetChanged();
    }

    /**
     * Data coming in ends the load under way: with items there may be more, none means the end.
     */
    private void dataAdded(int size) {
        if (loadMoreListener != null) {
            moreState = size > 0 ? STATE_MORE : STATE_NO_MORE;
        }
        notifyDataSetChanged();
    }

    // ---- headers and footers ----

    public void addHeader(ItemView view) {
        headers.add(view);
        headerTypes.add(nextItemViewType--);
        notifyDataSetChanged();
    }

    public void removeAllHeader() {
        headers.clear();
        headerTypes.clear();
        notifyDataSetChanged();
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public void addFooter(ItemView view) {
        footers.add(view);
        footerTypes.add(nextItemViewType--);
        notifyDataSetChanged();
    }

    // ---- load more ----

    /**
     * Adds the load-more row with the given layout; binding it calls the listener.
     */
    public void setMore(@LayoutRes int res, OnLoadMoreListener listener) {
        moreView = inflateStateView(res);
        loadMoreListener = listener;
        moreState = STATE_MORE;
        notifyDataSetChanged();
    }

    /**
     * Sets the layout the load-more row shows once there is no more data.
     */
    public void setNoMore(@LayoutRes int res) {
        noMoreView = inflateStateView(res);
        notifyDataSetChanged();
    }

    /**
     * Sets the layout the load-more row shows when a load failed, and returns that view so a
     * click listener can be put on it.
     */
    public View setError(@LayoutRes int res) {
        errorView = inflateStateView(res);
        notifyDataSetChanged();
        return errorView;
    }

    /**
     * A load-more that is under way ended without data: the row shows the error view.
     */
    public void pauseMore() {
        if (moreState == STATE_LOADING) {
            moreState = STATE_ERROR;
            notifyDataSetChanged();
        }
    }

    /**
     * After a failure (or the end), shows the "more" row again and asks the listener for more.
     */
    public void resumeMore() {
        if (loadMoreListener == null) {
            return;
        }
        moreState = STATE_LOADING;
        notifyDataSetChanged();
        loadMoreListener.onLoadMore();
    }

    private View inflateStateView(@LayoutRes int res) {
        // A throwaway parent supplies the layout's own LayoutParams.
        return LayoutInflater.from(context).inflate(res, new FrameLayout(context), false);
    }

    private View currentStateView() {
        switch (moreState) {
            case STATE_NO_MORE:
                return noMoreView;
            case STATE_ERROR:
                return errorView;
            default:
                return moreView;
        }
    }

    private int getMoreCount() {
        return loadMoreListener != null && !mObjects.isEmpty() && currentStateView() != null ? 1 : 0;
    }

    // ---- RecyclerView.Adapter ----

    @Override
    public int getItemCount() {
        return headers.size() + mObjects.size() + footers.size() + getMoreCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return headerTypes.get(position);
        }
        position -= headers.size();
        if (position < mObjects.size()) {
            return 0;
        }
        position -= mObjects.size();
        if (position < footers.size()) {
            return footerTypes.get(position);
        }
        return TYPE_MORE;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_MORE) {
            FrameLayout container = new FrameLayout(parent.getContext());
            container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new BaseViewHolder(container);
        }
        ItemView itemView = findItemView(viewType);
        if (itemView != null) {
            View view = itemView.onCreateView(parent);
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return new BaseViewHolder(view);
        }
        return OnCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == TYPE_MORE) {
            bindMore((FrameLayout) holder.itemView);
            return;
        }
        ItemView itemView = findItemView(viewType);
        if (itemView != null) {
            itemView.onBindView(holder.itemView);
            return;
        }
        holder.setData(getItem(position - headers.size()));
    }

    private ItemView findItemView(int viewType) {
        int index = headerTypes.indexOf(viewType);
        if (index >= 0) {
            return headers.get(index);
        }
        index = footerTypes.indexOf(viewType);
        if (index >= 0) {
            return footers.get(index);
        }
        return null;
    }

    private void bindMore(FrameLayout container) {
        View view = currentStateView();
        if (view.getParent() != container) {
            container.removeAllViews();
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
        }
        if (moreState == STATE_MORE) {
            moreState = STATE_LOADING;
            loadMoreListener.onLoadMore();
        }
    }
}
