/*
 * Shows material categories as an accordion in which at most one row is expanded. Each row holds a
 * category image and a nested grid of that category's children. onBindViewHolder picks the grid's
 * column count and child adapter by the category's keyname, and bind shows the grid only for the
 * row whose position equals opened. A tap on a row toggles opened, redraws the affected rows and
 * reports a newly opened row through OnItemClickListener. The data list is held by reference, so
 * the caller fills it and then notifies this adapter.
 */
package com.vallenia.project.test;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vallenia.project.R;
import com.vallenia.project.bean.IntelligentMaterial;
import com.vallenia.project.bean.IntelligentMaterialChild;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoadUtil;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeAdapter extends RecyclerView.Adapter<KnowledgeAdapter.BasicViewHolder> {

    private Context context;
    /**
     * -1 means no row is expanded.
     */
    private int opened = -1;// 记录打开条目的position
    private GridLayoutManager lm;
    private OnItemClickListener listener;
    private List<IntelligentMaterial> list_material;
    public KnowledgeAdapter(Context context) {
        this.context = context;
        list_material = new ArrayList<>();
    }
    /**
     * Keeps the given list itself, so later changes the caller makes to it show up once the
     * adapter is notified.
     */
    public void KnowledgeAdapterList(List<IntelligentMaterial> list) {
        list_material= list;
    }
    @Override
    public KnowledgeAdapter.BasicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_knowledge_item, parent, false);
        return new KnowledgeAdapter.BasicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(KnowledgeAdapter.BasicViewHolder holder, int position) {
        // A new layout manager and child adapter are built on every bind, so a recycled row always
        // shows the children of its current category.
        List<IntelligentMaterialChild> childlist = list_material.get(position).getChildlist();
        String images = list_material.get(position).getImages();
        String keyname = list_material.get(position).getKeyname();
        // A keyname equal to the first case label gets a four-column grid with
        // KnowledgeTwoItemAdapter; any other keyname gets three columns with
        // KnowledgeOneItemAdapter.
        switch (keyname) {
            case "画材测评":
                initFourAdapter(holder, childlist);
                break;
            default:
                initThreeAdapter(holder, childlist);
                break;

        }
        // Nested scrolling is turned off so the inner grid moves with the outer list instead of
        // scrolling on its own.
        holder.rv.setNestedScrollingEnabled(false);
        holder.bind(position,images);
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView,int position);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        listener = itemClickListener;
    }


    @Override
    public int getItemCount() {
        return list_material.size();
    }

    private void initThreeAdapter(KnowledgeAdapter.BasicViewHolder holder, List<IntelligentMaterialChild> childlist) {
        lm = new GridLayoutManager(context,3,LinearLayoutManager.VERTICAL,false);
        holder.rv.setLayoutManager(lm);

        KnowledgeOneItemAdapter adapter = new KnowledgeOneItemAdapter(context);
        adapter.KnowOneItemListData(childlist);
        holder.rv.setAdapter(adapter);
    }

    private void initFourAdapter(KnowledgeAdapter.BasicViewHolder holder, List<IntelligentMaterialChild> childlist) {
        lm = new GridLayoutManager(context, 4, LinearLayoutManager.VERTICAL, false);
        holder.rv.setLayoutManager(lm);

        KnowledgeTwoItemAdapter adapter = new KnowledgeTwoItemAdapter(context);
        adapter.KnowTwoItemListData(childlist);
        holder.rv.setAdapter(adapter);
    }

    class BasicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        private final ImageView iv;
        RecyclerView rv;
        BasicViewHolder(View itemView) {
            super(itemView);
            rv = (RecyclerView) itemView.findViewById(R.id.item_rv);
            iv = (ImageView) itemView.findViewById(R.id.iv);
            // The whole row is the tap target for expanding and collapsing.
            itemView.setOnClickListener(this); // item被点击
        }

        void bind(int position, String imgUrl) {
            ImageLoadUtil.setImageWithWhiteBg(imgUrl, iv);

            // Visibility is set on every bind because holders are recycled; a holder that was
            // expanded for another row must be collapsed again.
            if (position == opened) {
                rv.setVisibility(View.VISIBLE);
            } else {
                rv.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Tapping the open row collapses it, and only that row is redrawn.
            if (opened == getLayoutPosition()) { // 打开的点击后关闭
                opened = -1;
                notifyItemChanged(getLayoutPosition());
            } else {
                // temp keeps the previous position so that row is redrawn collapsed; when nothing
                // was open it is -1.
                int temp = opened;
                opened = getLayoutPosition();
                notifyItemChanged(temp);
                // The listener is called with no null check, so setOnItemClickListener must be
                // called before the first tap that opens a row.
                listener.onItemClick(rv,getLayoutPosition());
                notifyItemChanged(opened);
            }
        }
    }
    private int itemSize=0;
    private String image_url_suffix;
    /**
     * Cached after the first call as a quarter of the screen width minus 40dp. For example, a 1080
     * px screen where 40dp is 120 px gives (1080-120)/4 = 240.
     */
    private int getItemSize() {
        if(itemSize==0){
            itemSize=(GlobalInfoManager.getScreenWidth(context)-DensityUtil.dp2px(context,40))/4;
        }
        return itemSize;
    }
    private String getImageSuffix(){
        if(TextUtils.isEmpty(image_url_suffix)){
            // The suffix uses the item size for both height and width, so the requested image is
            // square.
            image_url_suffix= TextUtils.concat("@1e_1c_0o_0l_",String.valueOf(getItemSize()),"h_",String.valueOf(getItemSize()),"w.png").toString();
        }
        return image_url_suffix;
    }
}
