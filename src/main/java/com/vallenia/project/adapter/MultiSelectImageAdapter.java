/*
 * Backs a grid for picking local images. One list holds every image; a second holds the chosen
 * ones in the order they were tapped. Each chosen cell shows its 1-based place in that order plus
 * a mask. Cells are square, sized once in the constructor from a third of the screen width, and
 * share one LayoutParams. setData resets the selection, so setDefaultSelected must come after it,
 * since it looks up paths in the current list.
 */
package com.vallenia.project.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.MultiSelectImage;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoadUtil;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectImageAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    // list是全部条目，selects是被选中的条目
    private List<MultiSelectImage> list = new ArrayList<>();
    /**
     * Selection order matters: a cell's number is its index here plus one.
     */
    private List<MultiSelectImage> selects = new ArrayList<>();

    private FrameLayout.LayoutParams lp;

    public MultiSelectImageAdapter(Context context) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 根据屏幕宽度计算item的宽高
        int w = (GlobalInfoManager.getScreenWidth(context) - DensityUtil.dp2px(context, 4)) / 3;
        lp = new FrameLayout.LayoutParams(w, w);
    }

    /**
     * Toggles membership, matched through MultiSelectImage.equals. Removing shifts later numbers:
     * with [A, B, C], unselecting A makes B show 1 and C show 2.
     */
    public void select(MultiSelectImage image) {
        if (selects.contains(image)) {
            selects.remove(image);
        } else {
            selects.add(image);
        }

        notifyDataSetChanged();
    }

    // 按path把已有条目设为选中
    public void setDefaultSelected(ArrayList<String> default_selected_images) {
        // Paths with no match in the current list are skipped; earlier selections are kept, and
        // new ones are appended after them.
        for (String path : default_selected_images) {
            MultiSelectImage image = getImageByPath(path);
            if (image == null) {
                continue;
            }
            selects.add(image);
        }

        // Checks the total selection size, so it also refreshes when no path matched but items
        // were already selected.
        if (selects.size() > 0) {
            notifyDataSetChanged();
        }
    }

    // 根据path获取MultiSelectImage
    private MultiSelectImage getImageByPath(String path) {
        if (this.list == null || this.list.size() <= 0) {
            return null;
        }

        for (MultiSelectImage image : this.list) {
            // Matches paths case-insensitively and returns the first hit.
            if (image.path.equalsIgnoreCase(path)) {
                return image;
            }
        }
        return null;
    }

    public void setData(List<MultiSelectImage> list) {
        // Any previous selection is dropped whenever new data arrives.
        selects.clear();

        if (list != null && list.size() > 0) {
            // Keeps the caller's list reference instead of a copy; on null or empty input it
            // clears the current list, which may be a list a caller passed earlier.
            this.list = list;
        } else {
            this.list.clear();
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MultiSelectImage getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and tags a holder only for a new view; recycled views reuse the holder from
        // their tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.griditem_select_image,
                    parent, false);
            holder.fl_content = (FrameLayout) convertView.findViewById(R.id.fl_content);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv);
            holder.tv_select = (TextView) convertView.findViewById(R.id.tv_select);
            holder.v_mask = convertView.findViewById(R.id.v_mask);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 设置图片
        MultiSelectImage image = list.get(position);

        if (selects.contains(image)) {
            holder.tv_select.setVisibility(View.VISIBLE);
            // Shows the 1-based selection order, e.g. the second image tapped shows "2".
            holder.tv_select.setText(String.valueOf(selects.indexOf(image) + 1));

            holder.v_mask.setVisibility(View.VISIBLE);
        } else {
            // Both views must be reset here, because a recycled view may still show the state of
            // an earlier selected item.
            holder.tv_select.setVisibility(View.GONE);
            holder.v_mask.setVisibility(View.GONE);
        }

        // 加载本地图片
        ImageLoadUtil.setLocalImage(image.path, holder.iv, true);

        // Applies the shared square size to every cell, recycled or new.
        holder.fl_content.setLayoutParams(lp);

        return convertView;
    }

    /**
     * Caches the looked-up child views so getView avoids calling findViewById on every bind.
     */
    private class ViewHolder {
        FrameLayout fl_content;
        ImageView iv;
        TextView tv_select;// 已被选择
        View v_mask;// 蒙版
    }

}
