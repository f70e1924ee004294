/*
 * Lists the materials of a drawing or an opus and offers a one-key-buy button. The view starts
 * hidden; each setData overload gathers the materials, drops entries with no id, name or number,
 * and only when some remain sets a new ListAdapter, wires the buy button to OneKeyBuyActivity and
 * shows itself. ListAdapter binds one Material per row, loading a thumbnail and detail link only
 * for rows that have a keyid.
 */
package com.vallenia.project.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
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
import com.vallenia.project.ui.materialshop.MaterialShopActivity;
import com.vallenia.project.ui.materialshop.OneKeyBuyActivity;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoadUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MaterialListView extends FrameLayout {

    private ListView lv_material;
    private TextView tv_one_key_buy;

    public MaterialListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_draw_material, this);
        lv_material = (ListView) findViewById(R.id.lv_material);
        tv_one_key_buy = (TextView) findViewById(R.id.tv_one_key_buy);
        // Hidden until a setData call finds at least one material to show.
        setVisibility(GONE);
    }

    /**
     * The main materials come first, then the auxiliary ones, each skipped if its list is null.
     */
    public void setData(DrawDetail drawDetail) {
        if (drawDetail == null) return;
        List<Material> list = new ArrayList<>();
        if (drawDetail.getMaterial() != null) {
            list.addAll(drawDetail.getMaterial());
        }
        if (drawDetail.getMaterial_auxi() != null) {
            list.addAll(drawDetail.getMaterial_auxi());
        }
        // Removing through the iterator avoids a ConcurrentModificationException; an entry goes
        // only when keyid, keyname and number are all empty, so one with just a number stays.
        for (Iterator<Material> it = list.iterator(); it.hasNext(); ) {
            Material material = it.next();
            if (TextUtils.isEmpty(material.getKeyid()) && TextUtils.isEmpty(material.getKeyname()) && TextUtils.isEmpty(material.getNumber())) {
                it.remove();
            }
        }
        // When nothing remains, the view keeps its earlier adapter and visibility, so it stays
        // hidden if no earlier call showed it.
        if (list.size() != 0) {
            lv_material.setAdapter(new ListAdapter(list));
            tv_one_key_buy.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), OneKeyBuyActivity.class);
                    getContext().startActivity(intent);
                }
            });
            setVisibility(VISIBLE);
        }
    }

    /**
     * Unlike the DrawDetail overload, the material list here must not be null, since addAll throws
     * NullPointerException on it.
     */
    public void setData(OpusDetail opusDetail) {
        if (opusDetail == null) return;
        List<Material> list = new ArrayList<>();
        list.addAll(opusDetail.getMaterial());
        for (Iterator<Material> it = list.iterator(); it.hasNext(); ) {
            Material material = it.next();
            if (TextUtils.isEmpty(material.getKeyid()) && TextUtils.isEmpty(material.getKeyname()) && TextUtils.isEmpty(material.getNumber())) {
                it.remove();
            }
        }
        if (list.size() != 0) {
            lv_material.setAdapter(new ListAdapter(list));
            tv_one_key_buy.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), OneKeyBuyActivity.class);
                    getContext().startActivity(intent);
                }
            });
            setVisibility(VISIBLE);
        }
    }

    /**
     * A new adapter is made on every accepted setData call and wraps the filtered list it is
     * given.
     */
    class ListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<Material> materials;
        /**
         * Zero means the pixel size has not been computed yet; it is then computed on first use
         * and reused.
         */
        private int imageSize;
        /**
         * Built once per adapter from the cached size and appended to every thumbnail URL.
         */
        private String image_url_suffix;

        public ListAdapter(List<Material> materials) {
            inflater = LayoutInflater.from(getContext());
            this.materials = materials;
        }

        @Override
        public int getCount() {
            return materials.size();
        }

        @Override
        public Object getItem(int i) {
            return materials.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        private int getImageSize() {
            if (imageSize == 0) {
                imageSize = DensityUtil.dp2px(getContext(), 48);
            }
            return imageSize;
        }

        private String getImageSuffix() {
            if (TextUtils.isEmpty(image_url_suffix)) {
                // Example: if dp2px returns 144 for 48 dp, the suffix is
                // "@1e_1c_0o_0l_144h_144w.png".
                image_url_suffix = TextUtils.concat("@1e_1c_0o_0l_", String.valueOf(getImageSize()), "h_", String.valueOf(getImageSize()), "w.png").toString();
            }
            return image_url_suffix;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            Holder holder;
            View view;
            // A new row inflates the layout and stores its child views in a Holder tag, so a
            // recycled row skips the findViewById calls.
            if (convertView == null) {
                holder = new Holder();
                view = inflater.inflate(R.layout.lvitem_draw_material, null);
                holder.iv = (ImageView) view.findViewById(R.id.iv);
                holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
                holder.tv_use_for = (TextView) view.findViewById(R.id.tv_use_for);
                holder.ll_more = (LinearLayout) view.findViewById(R.id.ll_more);
                holder.iv_know_more = (ImageView) view.findViewById(R.id.iv_know_more);
                holder.iv_shop_cart = (ImageView) view.findViewById(R.id.iv_shop_cart);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (Holder) view.getTag();
            }

            final Material material = materials.get(i);
            // The cart icon is hidden on every row, even though rows with a keyid still get a
            // click handler for it.
            holder.iv_shop_cart.setVisibility(GONE);
            // Rows without a keyid show a placeholder color, hide ll_more and get no new click
            // handlers.
            if (TextUtils.isEmpty(material.getKeyid())) {
                holder.ll_more.setVisibility(GONE);
                holder.iv.setImageResource(R.color.color_image_loader_default);
                holder.tv_name.setText(material.getKeyname());
                holder.tv_use_for.setText(material.getNumber());
            } else {
                holder.ll_more.setVisibility(VISIBLE);
                // The thumbnail URL is the material's thumb followed by the size suffix.
                ImageLoadUtil.setImageWithWhiteBg(TextUtils.concat(material.getThumb(), getImageSuffix()).toString(), holder.iv);
                holder.tv_name.setText(material.getKeyname());
                holder.tv_use_for.setText(material.getNumber());

                // material is final so the handlers can read it when tapped; each bind replaces
                // the handlers left by a recycled row.
                holder.iv_know_more.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), MaterialDetail2Activity.class);
                        // The detail screen receives only the keyid and keyname, wrapped in an
                        // IntelligentMaterialChild.
                        intent.putExtra("material", new IntelligentMaterialChild(material.getKeyid(), material.getKeyname()));
                        getContext().startActivity(intent);
                    }
                });

                holder.iv_shop_cart.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The shop screen gets the material's name under "title" and its keyid
                        // under "id".
                        Intent intent = new Intent(getContext(), MaterialShopActivity.class);
                        intent.putExtra("title", material.getKeyname());
                        intent.putExtra("id", material.getKeyid());
                        getContext().startActivity(intent);
                    }
                });
            }

            return view;
        }

        class Holder {
            ImageView iv;
            TextView tv_name;
            TextView tv_use_for;
            LinearLayout ll_more;
            ImageView iv_know_more;
            ImageView iv_shop_cart;
        }

    }

}
