/*
 * Shows a grid of selectable material items for one group name at a time, with an optional
 * highlighted search word and a scroll to a target position. setData stores every group, resets
 * the current group to DEFAULT_NAME and rebuilds childList from the groups with that name;
 * changeName switches groups the same way. Tapping a cell toggles the item's on flag and adds it
 * to or removes it from selects, which is capped at two and handed to the ItemSelectListener after
 * each change. removeParam undoes a selection by name, and setKeyChange stores search and scroll
 * state that the adapter reads on its next refresh.
 */
package com.vallenia.project.widget.intelligent.material;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenia.project.R;
import com.vallenia.project.bean.IntelligentMaterial;
import com.vallenia.project.bean.IntelligentMaterialChild;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoadUtil;

import java.util.ArrayList;
import java.util.List;

public class ParamsMaterialShowView extends FrameLayout {
    private java.util.List<IntelligentMaterial> list = new ArrayList<>();
    /**
     * Items shown by the grid: the children of every group in list whose keyname equals curName,
     * rebuilt whenever either of them changes.
     */
    private java.util.List<IntelligentMaterialChild> childList = new ArrayList<>();
    private String curName;

    private GridView gv;
    private GridAdapter adapter;
    private ItemSelectListener listener;
    private final String DEFAULT_NAME = "笔";
    /**
     * Selected items, at most two. The listener receives this same list object, not a copy made
     * here.
     */
    private List<IntelligentMaterialChild> selects = new ArrayList<>();
    private boolean hasMatchItem;
    private String keyWord;
    /**
     * Scroll target read after each adapter refresh. A value of -1 disables scrolling; the default
     * 0 scrolls to the top until setKeyChange sets another value.
     */
    private int targetPosition;

    public ParamsMaterialShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_intelligent_material_show, this);
        gv = findViewById(R.id.gv);

        adapter = new GridAdapter();
        gv.setAdapter(adapter);
    }

    public void setData(java.util.List<IntelligentMaterial> data) {
        // Null or empty data is ignored, which keeps the current groups, group name and grid.
        if (data == null || data.size() == 0) {
            return;
        }

        curName = DEFAULT_NAME;
        list.clear();
        list.addAll(data);

        updateChildList();

        adapter.notifyDataSetChanged();
    }

    public void changeName(String name) {
        // Picking the group already shown skips both the rebuild and the refresh, and so also
        // skips the scroll to targetPosition.
        if (TextUtils.equals(name, curName)) {
            return;
        }

        curName = name;
        updateChildList();
        adapter.notifyDataSetChanged();
    }

    private void updateChildList() {
        childList.clear();
        for (IntelligentMaterial item : list) {
            // Several groups may share a keyname; their children are concatenated in list order.
            if (TextUtils.equals(item.getKeyname(), curName)) {
                childList.addAll(item.getChildlist());
            }
        }
    }

    public void setItemSelectListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    public void removeParam(String name) {
        // Drops the first selected item with this name; the break ends the for-each loop before it
        // advances over the changed list.
        for (IntelligentMaterialChild item : selects) {
            if (TextUtils.equals(item.getKeyname(), name)) {
                selects.remove(item);
                break;
            }
        }

        // Unmark the first child with this name across all groups
        for (IntelligentMaterial item : list) {
            // The flag carries the inner break out to the outer loop, so only the first child with
            // the name, in the first group that has one, is switched off.
            boolean isFinished = false;
            for (IntelligentMaterialChild i : item.getChildlist()) {
                if (TextUtils.equals(i.getKeyname(), name)) {
                    isFinished = true;

                    i.setOn(false);
                    break;
                }
            }
            if (isFinished) {
                break;
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Only stores state; the grid changes on the next refresh. Returns true when keyname differs
     * from the group shown, telling the caller that a changeName call is needed.
     */
    public boolean setKeyChange(boolean hasMatchItem, String keyWord, String keyname, int targetPosition) {
        this.hasMatchItem = hasMatchItem;
        this.keyWord = keyWord;
        this.targetPosition = targetPosition;

        if (TextUtils.equals(keyname, curName)) {
            return false;
        } else {
            return true;
        }
    }

    class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private String image_url_suffix;
        private int itemSize = 0;
        private FrameLayout.LayoutParams lp;

        public GridAdapter() {
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getCount() {
            return childList.size();
        }

        @Override
        public Object getItem(int position) {
            return childList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Holder holder;
            // Recycled cells reuse the Holder kept in the view tag. New cells are inflated without
            // a parent and take their size from the params set below.
            if (convertView == null) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.griditem_intelligent_material_show, null);
                holder.fl_content = convertView.findViewById(R.id.fl_content);
                holder.iv = convertView.findViewById(R.id.iv);
                holder.tv = convertView.findViewById(R.id.tv);
                holder.iv_selected = convertView.findViewById(R.id.iv_selected);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            final IntelligentMaterialChild item = (IntelligentMaterialChild) getItem(position);

            // Every cell receives the same params object, built once by generateLayoutParams.
            holder.fl_content.setLayoutParams(generateLayoutParams());
            ImageLoadUtil.setImageWithWhiteBg(TextUtils.concat(item.getImages(), getImageSuffix()).toString(), holder.iv);

            // Highlighting applies only when setKeyChange reported a match and the keyword is not
            // empty; otherwise the plain keyname is shown.
            if (!hasMatchItem || TextUtils.isEmpty(keyWord)) {
                holder.tv.setText(item.getKeyname());
            } else {
                // Only the first occurrence is colored. For keyname ABCD and keyword BC, start is
                // 1 and the accent span covers indices 1 to 3, with the end excluded.
                int start = -1;
                if (item.getKeyname().contains(keyWord)) {
                    start = item.getKeyname().indexOf(keyWord);
                }
                if (start == -1) {
                    holder.tv.setText(item.getKeyname());
                } else {
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(item.getKeyname());
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.colorAccent));
                    spannableStringBuilder.setSpan(colorSpan, start, start + keyWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.tv.setText(spannableStringBuilder);
                }
            }

            if (item.isOn()) {
                holder.iv_selected.setVisibility(VISIBLE);
            } else {
                holder.iv_selected.setVisibility(GONE);
            }

            // The listener is set again on each bind so that it refers to the item at this
            // position, not the one a recycled cell showed before.
            holder.fl_content.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The two-item cap is checked only when turning an item on, so deselecting
                    // always goes through; a blocked tap shows a short toast and changes nothing.
                    if (!item.isOn() && selects.size() >= 2) {
                        Toast.makeText(getContext(), "最多选择两项", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The on flag lives in the item object, so it survives group switches, and
                    // removeParam clears it there.
                    item.setOn(!item.isOn());
                    if (item.isOn()) {
                        holder.iv_selected.setVisibility(VISIBLE);

                        selects.add(item);
                    } else {
                        holder.iv_selected.setVisibility(GONE);

                        selects.remove(item);
                    }

                    if (listener != null) {
                        listener.ItemSelect(selects);
                    }
                }
            });

            return convertView;
        }

        class Holder {
            FrameLayout fl_content;
            ImageView iv, iv_selected;
            TextView tv;
        }

        private int getItemSize() {
            // Cached cell edge: a third of the screen width left after subtracting dp2px(112).
            // Width 1080 with dp2px(112) returning 336 gives (1080 - 336) / 3 = 248.
            if (itemSize == 0) {
                itemSize = (GlobalInfoManager.getScreenWidth(getContext()) - DensityUtil.dp2px(getContext(), 112)) / 3;
            }
            return itemSize;
        }

        private String getImageSuffix() {
            // Same suffix layout as the result card but sized to the grid cell, so with size 248
            // it ends in 248h_248w.png.
            if (TextUtils.isEmpty(image_url_suffix)) {
                image_url_suffix = TextUtils.concat("@1e_1c_0o_0l_", String.valueOf(getItemSize()), "h_", String.valueOf(getItemSize()), "w.png").toString();
            }
            return image_url_suffix;
        }

        private FrameLayout.LayoutParams generateLayoutParams() {
            if (lp != null) {
                return lp;
            }

            lp = new FrameLayout.LayoutParams(getItemSize(), getItemSize());
            // Left, top and bottom margins come from dp2px(8); the right margin is 0.
            lp.setMargins(DensityUtil.dp2px(getContext(), 8), DensityUtil.dp2px(getContext(), 8), 0, DensityUtil.dp2px(getContext(), 8));
            return lp;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

            if (targetPosition == -1) {
                return;
            }

            gv.smoothScrollToPosition(targetPosition);
        }
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    public interface ItemSelectListener {
        void ItemSelect(List<IntelligentMaterialChild> list);
    }
}
