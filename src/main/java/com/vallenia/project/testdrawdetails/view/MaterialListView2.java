/*
 * Shows a list of materials taken from a drawing detail or an opus detail, and stays hidden until
 * a setData call finds at least one material with content. Each setData overload copies the source
 * lists into a new list and drops entries whose key id, key name and number are all empty. It then
 * hands the remaining entries to the inner ListAdapter and wires the one-key-buy text to open
 * OneKeyBuyActivity. The adapter gives rows alternating backgrounds. Rows with a key id load a
 * sized thumbnail and open MaterialDetail2Activity on tap; rows without one show a placeholder and
 * do nothing on tap.
 */
package com.vallenia.project.testdrawdetails.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.DrawDetail;
import com.vallenia.project.bean.IntelligentMaterialChild;
import com.vallenia.project.bean.Material;
import com.vallenia.project.bean.OpusDetail;
import com.vallenia.project.testknowledge.MaterialDetail2Activity;
import com.vallenia.project.ui.materialshop.OneKeyBuyActivity;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoaderRecyUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 材料列表
 */

public class MaterialListView2 extends FrameLayout {


    private LinearLayout ll_one_key_buy;
    private ListView lv_material;
    private TextView tv_one_key_buy;

    /**
     * This is the only constructor and it takes an AttributeSet, so the view is built by inflating
     * a layout file.
     */
    public MaterialListView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Inflates the layout into this FrameLayout and caches the child views. It then hides the
     * whole view, so it takes no layout space until setData finds materials to show.
     */
    private void init(Context context) {

        LayoutInflater.from(context).inflate(R.layout.layout_draw_material2, this);

        ll_one_key_buy = (LinearLayout) findViewById(R.id.ll_one_key_buy);
        lv_material = (ListView) findViewById(R.id.lv_material);
        // 消费列表上的所有触摸事件，列表自身不滚动
        lv_material.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        tv_one_key_buy = (TextView) findViewById(R.id.tv_one_key_buy);
        setVisibility(GONE);
    }

    /**
     * Builds the list from a drawing's main and auxiliary materials. A null detail, or a list that
     * ends up empty, returns early and leaves the visibility and any earlier adapter unchanged.
     */
    public void setData(DrawDetail detail, ImageLoaderRecyUtil imageLoaderRecyUtil) {
        if (detail == null) {
            return;
        }
        // A fresh ArrayList is filled, so removing entries below never alters the lists held by
        // the detail.
        List<Material> countMaterial = new ArrayList<>();


        if (detail.getMaterial() != null) {
            // Main materials are added first, so they take the top rows and auxiliary materials
            // follow them.
            countMaterial.addAll(detail.getMaterial());
        }
        if (detail.getMaterial_auxi() != null) {
            countMaterial.addAll(detail.getMaterial_auxi());
        }


        // Entries are removed through the iterator because removing from the list inside a
        // for-each loop throws ConcurrentModificationException. An entry is dropped only when all
        // three fields are empty; for example, an entry with only a name survives and shows as a
        // placeholder row.
        Iterator<Material> iterator = countMaterial.iterator();
        while (iterator.hasNext()) {
            Material value = iterator.next();
            if (TextUtils.isEmpty(value.getKeyid()) && TextUtils.isEmpty(value.getKeyname()) && TextUtils.isEmpty(value.getNumber())) {
                iterator.remove();
            }
        }

        // Returning here skips both the adapter and setVisibility, so an empty result shows
        // nothing new.
        if (countMaterial.size() == 0) {
            return;
        }

        // Each successful call installs a new adapter, replacing any earlier one.
        lv_material.setAdapter(new ListAdapter(countMaterial, imageLoaderRecyUtil));
        tv_one_key_buy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), OneKeyBuyActivity.class);
                getContext().startActivity(intent);
            }
        });

        setVisibility(VISIBLE);

    }

    /**
     * Follows the same flow as the drawing overload, but reads only the main materials.
     */
    public void setData(OpusDetail detail, ImageLoaderRecyUtil imageLoaderRecyUtil) {
        if (detail == null) {
            return;
        }


        //作品的材料列表是没有辅助材料这一栏的


        List<Material> countMaterial = new ArrayList<>();
        if (detail.getMaterial() != null) {
            countMaterial.addAll(detail.getMaterial());
        }


        Iterator<Material> iterator = countMaterial.iterator();
        while (iterator.hasNext()) {
            Material value = iterator.next();
            if (TextUtils.isEmpty(value.getKeyid()) && TextUtils.isEmpty(value.getKeyname()) && TextUtils.isEmpty(value.getNumber())) {
                iterator.remove();
            }
        }

        if (countMaterial.size() == 0) {
            return;
        }

        lv_material.setAdapter(new ListAdapter(countMaterial, imageLoaderRecyUtil));
        tv_one_key_buy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), OneKeyBuyActivity.class);
                getContext().startActivity(intent);
            }
        });

        setVisibility(VISIBLE);
    }


    /**
     * Turns the filtered material list into rows. It keeps the list it was given and computes the
     * image size and URL suffix lazily, once per adapter.
     */
    class ListAdapter extends BaseAdapter {
        private LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        private int imageSize;
        private String image_url_suffix;
        private List<Material> materials;
        private ImageLoaderRecyUtil imageLoaderRecyUtil;


        ListAdapter(List<Material> materials, ImageLoaderRecyUtil imageLoaderRecyUtil) {
            this.materials = materials;
            this.imageLoaderRecyUtil = imageLoaderRecyUtil;
        }

        @Override
        public int getCount() {
            return materials.size();
        }

        @Override
        public Object getItem(int position) {
            return materials.get(position);
        }

        /**
         * Converts 48dp to pixels on first use and caches the result; a value of zero means it has
         * not been computed yet.
         */
        private int getImageSize() {
            if (imageSize == 0) {
                imageSize = DensityUtil.dp2px(getContext(), 48);
            }
            return imageSize;
        }

        private String getImageSuffix() {
            if (TextUtils.isEmpty(image_url_suffix)) {
                image_url_suffix = TextUtils.concat(
                        "@1e_1c_0o_0l_",
                        String.valueOf(getImageSize()),
                        "h_",
                        String.valueOf(getImageSize()),
                        "w.png"
                ).toString();
            }
            return image_url_suffix;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = layoutInflater.inflate(R.layout.lvitem_draw_material2, null);

                holder.iv = (ImageView) convertView.findViewById(R.id.iv);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_use_for = (TextView) convertView.findViewById(R.id.tv_use_for);
                holder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
                convertView.setTag(holder);

            } else {
                holder = (Holder) convertView.getTag();
            }

            final Material material = materials.get(position);

            // Even positions use colormBg and odd positions use color_bg, so rows 0, 2, 4 share
            // one background and rows 1, 3, 5 share the other.
            if(position % 2 == 0) {
                holder.ll_content.setBackgroundColor(getResources().getColor(R.color.colormBg));
            } else {
                holder.ll_content.setBackgroundColor(getResources().getColor(R.color.color_bg));
            }

            String keyid  = material.getKeyid();


            // Both branches set the image, both texts and the click listener, because a recycled
            // row can still carry another material's values. Setting the listener to null stops a
            // placeholder row from opening an earlier row's detail screen.
            if(TextUtils.isEmpty(keyid)) {
                holder.iv.setImageResource(R.mipmap.ic_material_none);
                holder.ll_content.setOnClickListener(null);
                holder.tv_name.setText(material.getKeyname());
                holder.tv_use_for.setText(material.getNumber());
            } else {
                // The thumbnail URL is the material's thumb string followed by the size suffix.
                imageLoaderRecyUtil.setImageWithWhiteBg(TextUtils.concat(
                        material.getThumb(),
                        getImageSuffix()
                ).toString(), holder.iv);
                holder.tv_name.setText(material.getKeyname());
                holder.tv_use_for.setText(material.getNumber());
                holder.ll_content.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), MaterialDetail2Activity.class);
                        // The detail screen receives only the key id and key name, wrapped in an
                        // IntelligentMaterialChild.
                        intent.putExtra("material", new IntelligentMaterialChild(material.getKeyid(), material.getKeyname()));
                        getContext().startActivity(intent);
                    }
                });

            }

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        class Holder {
            ImageView iv;
            TextView tv_name;
            TextView tv_use_for;
            LinearLayout ll_content;
        }
    }
}
