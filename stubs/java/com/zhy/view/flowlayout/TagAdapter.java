// Stand-in for hongyang's FlowLayout library (com.zhy.view.flowlayout), which no registry serves:
// wraps the caller's list (read live, not copied) and makes one tag view per item;
// notifyDataChanged rebuilds the tags of the TagFlowLayout it is set on.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

public abstract class TagAdapter<T> {
    private final List<T> datas;
    private TagFlowLayout layout;

    public TagAdapter(List<T> datas) {
        this.datas = datas;
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void notifyDataChanged() {
        if (layout != null) layout.buildTags();
    }

    void setLayout(TagFlowLayout layout) {
        this.layout = layout;
    }

    int getCount() {
        return datas == null ? 0 : datas.size();
    }

    View getView(FlowLayout parent, int position) {
        return getView(parent, position, datas.get(position));
    }
}
