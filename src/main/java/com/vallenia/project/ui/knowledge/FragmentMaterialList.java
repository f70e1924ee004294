/*
 * Shows a grid of material entries passed in through the fragment arguments, and opens a detail
 * screen when one is tapped. initUi copies the "childList" argument into childList, and the inner
 * GridAdapter reads that list for its count, items and views. The adapter works out one square
 * cell size from the screen width. It caches that size together with a shared layout-params object
 * and an image URL suffix, and reuses all three for every cell. A tap sends the tapped entry as
 * the "material" extra to MaterialDetailActivity.
 */
package com.vallenia.project.ui.knowledge;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.bean.IntelligentMaterialChild;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoadUtil;

import java.util.ArrayList;
import java.util.List;

public class FragmentMaterialList extends BaseFragment {

    /**
     * Backing list for the adapter. It is refilled in place rather than reassigned, so the adapter
     * created in initUi keeps reading the same instance.
     */
    private List<IntelligentMaterialChild> childList = new ArrayList<>();

    @Override
    protected void initUi() {
        // A missing "childList" argument gives null here, which leaves the list empty so the grid
        // shows no cells.
        List<IntelligentMaterialChild> tmpChildList = (List<IntelligentMaterialChild>) getArguments().getSerializable("childList");
        // Clearing before copying keeps a repeated initUi call from duplicating the entries.
        childList.clear();
        if (tmpChildList != null) {
            childList.addAll(tmpChildList);
        }
        GridView gv = (GridView) contentView.findViewById(R.id.gv);
        gv.setAdapter(new GridAdapter());
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initAction() {

    }

    @Override
    public int getMainLayout() {
        return R.layout.fragment_material_grid;
    }

    class GridAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        private String image_url_suffix;
        private FrameLayout.LayoutParams lp;
        /**
         * Zero means the size has not been computed yet. getItemSize fills it in on first use.
         */
        private int itemSize = 0;

        {
            // Runs when the adapter is constructed in initUi, so the fragment must already be
            // attached to an activity at that point.
            inflater = LayoutInflater.from(getActivity());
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
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                // Inflated with a null parent, so the layout params of the XML root are dropped.
                // The params of fl_content are set explicitly on each bind.
                convertView = inflater.inflate(R.layout.griditem_intelligent_material_show, null);
                holder.fl_content = (FrameLayout) convertView.findViewById(R.id.fl_content);
                holder.iv = (ImageView) convertView.findViewById(R.id.iv);
                holder.tv = (TextView) convertView.findViewById(R.id.tv);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Final so the click listener below captures the item for this binding. The listener
            // is replaced on every bind, so a recycled cell never opens a previous item.
            final IntelligentMaterialChild material = (IntelligentMaterialChild) getItem(position);
            // Every cell receives the same cached LayoutParams instance from generateLayoutParams.
            holder.fl_content.setLayoutParams(generateLayoutParams());

            // The image URL is the item's image path followed by the size suffix from
            // getImageSuffix.
            ImageLoadUtil.setImageWithWhiteBg(TextUtils.concat(material.getImages(),getImageSuffix()).toString(), holder.iv);
            holder.tv.setText(material.getKeyname());

            holder.fl_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {// 点击进入详情
                    Intent intent = new Intent(getActivity(), MaterialDetailActivity.class);
                    intent.putExtra("material", material);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        private int getItemSize() {
            if (itemSize == 0) {
                // Four equal columns across the screen width, minus 40dp. For example, a width of
                // 1080 with dp2px returning 120 gives (1080 - 120) / 4 = 240 px per cell.
                itemSize = (GlobalInfoManager.getScreenWidth(getActivity()) - DensityUtil.dp2px(getActivity(), 40)) / 4;
            }
            return itemSize;
        }

        private FrameLayout.LayoutParams generateLayoutParams() {
            if (lp != null) return lp;
            int tmpItemSize = getItemSize();
            lp = new FrameLayout.LayoutParams(tmpItemSize, tmpItemSize);
            // Left, top and bottom margins are 8dp and the right margin is 0. The params are built
            // once and then returned from lp on every later call.
            lp.setMargins(DensityUtil.dp2px(getContext(), 8)
                    , DensityUtil.dp2px(getContext(), 8)
                    , 0
                    , DensityUtil.dp2px(getContext(), 8));
            return lp;
        }

        private String getImageSuffix() {
            // The cell size appears twice in the suffix, followed by "h_" and then "w.png". A size
            // of 240 gives a suffix ending in "240h_240w.png". It is built once, and
            // TextUtils.isEmpty also covers the initial null.
            if (TextUtils.isEmpty(image_url_suffix))
                image_url_suffix = TextUtils.concat("@1e_1c_0o_0l_", String.valueOf(getItemSize()), "h_", String.valueOf(getItemSize()), "w.png").toString();
            return image_url_suffix;
        }

        class Holder {
            FrameLayout fl_content;
            ImageView iv;
            TextView tv;
        }

    }
}
