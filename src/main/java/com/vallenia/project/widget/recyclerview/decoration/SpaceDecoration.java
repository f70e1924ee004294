package com.vallenia.project.widget.recyclerview.decoration;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;

/**
 * Equal space (pixels) around and between the data rows of a list or grid: the outer edges get
 * the same space as the gaps between columns and rows. Header, footer and load-more rows of a
 * {@link RecyclerArrayAdapter} get none.
 */
public class SpaceDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpaceDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, 0);
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int dataPosition = position;
        RecyclerView.Adapter adapter = parent.getAdapter();
        if (adapter instanceof RecyclerArrayAdapter) {
            RecyclerArrayAdapter arrayAdapter = (RecyclerArrayAdapter) adapter;
            dataPosition = position - arrayAdapter.getHeaderCount();
            if (dataPosition < 0 || dataPosition >= arrayAdapter.getCount()) {
                return;
            }
        }
        int spanCount = 1;
        int column = 0;
        int row = dataPosition;
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            spanCount = grid.getSpanCount();
            GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            column = lookup.getSpanIndex(position, spanCount);
            // Rows are counted from the first data row, so the top edge gets its space once.
            row = lookup.getSpanGroupIndex(position, spanCount)
                    - lookup.getSpanGroupIndex(position - dataPosition, spanCount);
        }
        outRect.left = space - column * space / spanCount;
        outRect.right = (column + 1) * space / spanCount;
        outRect.top = row == 0 ? space : 0;
        outRect.bottom = space;
    }
}
