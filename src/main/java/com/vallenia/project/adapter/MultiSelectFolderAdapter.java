/*
 * Binds the image picker's folder popup. setData copies the folders into the adapter's own list.
 * getCount and getItem shift each folder down by one to make room for the summary row, and getView
 * fills a recycled row from either the summed totals or a single folder. setSelectIndex stores an
 * adapter position, not a folder index, and getView marks the row whose position equals it; both
 * setters redraw through notifyDataSetChanged.
 */
package com.vallenia.project.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.MultiSelectFolder;
import com.vallenia.project.util.ImageLoadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The folder list of the image picker's popup. Row 0 is "全部图片" (every image, with the newest
 * folder's cover); row n is folder n - 1, so getItem(0) is null. The selected row carries a mark.
 */
public class MultiSelectFolderAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Owned by the adapter: setData replaces its contents instead of keeping the caller's list, so
     * later changes to that list show only after another setData.
     */
    private List<MultiSelectFolder> folders = new ArrayList<>();
    /**
     * An adapter position: 0 marks the summary row, and folder k is marked by k + 1.
     */
    private int selectIndex = 0;

    public MultiSelectFolderAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<MultiSelectFolder> folders) {
        this.folders.clear();
        // A null list leaves the adapter with no folders, which still shows the summary row.
        if (folders != null) {
            this.folders.addAll(folders);
        }
        notifyDataSetChanged();
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        // Skips the redraw when the same row is picked again.
        if (this.selectIndex == selectIndex) {
            return;
        }
        this.selectIndex = selectIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return folders.size() + 1;
    }

    @Override
    public MultiSelectFolder getItem(int position) {
        if (position == 0) {
            return null;
        }
        return folders.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lvitem_multi_select_folder, parent, false);
            holder = new ViewHolder();
            holder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
            holder.iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (position == 0) {
            holder.tv_name.setText("全部图片");
            // Folders with a null image list count as zero; for folders holding 3 and 5 images the
            // row reads "8张".
            int total = 0;
            for (MultiSelectFolder folder : folders) {
                total += folder.images == null ? 0 : folder.images.size();
            }
            holder.tv_size.setText(total + "张");
            if (folders.size() > 0) {
                // Each folder passed to setData needs a non-null cover, since its path is read
                // here and again for the folder's own row.
                ImageLoadUtil.setLocalImage(folders.get(0).cover.path, holder.iv_cover, true);
            } else {
                // Clears a cover that a recycled row may still show.
                holder.iv_cover.setImageDrawable(null);
            }
        } else {
            MultiSelectFolder folder = getItem(position);
            holder.tv_name.setText(folder.name);
            holder.tv_size.setText((folder.images == null ? 0 : folder.images.size()) + "张");
            ImageLoadUtil.setLocalImage(folder.cover.path, holder.iv_cover, true);
        }

        // Set on every bind, so a recycled row never keeps an old mark; INVISIBLE keeps the mark's
        // space in the layout.
        holder.iv_selected.setVisibility(position == selectIndex ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    private class ViewHolder {
        ImageView iv_cover;
        TextView tv_name;
        TextView tv_size;
        ImageView iv_selected;
    }
}
