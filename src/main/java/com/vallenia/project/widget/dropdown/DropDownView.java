/*
 * Shows a grid of string options and reports a changed choice when it closes. show() swaps in a
 * list and the selected label, then reveals the view. Tapping a different cell records it and
 * calls dismiss(true), which hides the view and passes the new choice to the listener.
 * dismiss(false) only hides, and the adapter reads the view's current list on each call, so
 * replacements take effect after notifyDataSetChanged.
 */
package com.vallenia.project.widget.dropdown;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.vallenia.project.R;

import java.util.ArrayList;
import java.util.List;

public class DropDownView extends FrameLayout {
    private String selectedItem;
    private List<String> dataList = new ArrayList<>();
    private GridAdapter adapter;

    private OnDismissListener listener;

    public interface OnDismissListener {
        void selectChange(String str);
    }

    public DropDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_dropdown, this);
        GridView gv = (GridView) findViewById(R.id.gv);
        adapter = new GridAdapter(dataList);
        gv.setAdapter(adapter);
        // Starts hidden; no listener is set yet, and the false flag skips the callback anyway.
        dismiss(false);
    }

    public void show(List<String> list, String selectedItem) {
        this.selectedItem = selectedItem;
        // Keeps the caller's list object rather than a copy, so changes the caller makes to it
        // show up on the next redraw.
        dataList = list;
        adapter.notifyDataSetChanged();
        setVisibility(VISIBLE);
    }

    public void setOnDismissListener(OnDismissListener l) {
        listener = l;
    }

    public void dismiss(boolean isNeedCallBack) {
        setVisibility(GONE);
        if (listener != null && isNeedCallBack) listener.selectChange(selectedItem);
    }

    private class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public GridAdapter(List<String> items) {
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getCount() {
            // Reads the outer dataList field, not the constructor argument, which is how show's
            // new list reaches the grid.
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.griditem_dropdown, null);
                holder.tv = (TextView) convertView.findViewById(R.id.tv);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.tv.setText(dataList.get(position));
            holder.tv.setSelected(TextUtils.equals(dataList.get(position), selectedItem));
            // A listener is attached on every bind because recycled cells change position.
            holder.tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the already-highlighted cell does nothing: the grid stays open and
                    // no callback fires.
                    if (TextUtils.equals(dataList.get(position), selectedItem)) return;
                    selectedItem = dataList.get(position);
                    dismiss(true);
                }
            });
            return convertView;
        }

        class Holder {
            TextView tv;
        }
    }

}
