/*
 * Shows IntelligentMaterialChild entries as a grid of square image cells. A tap goes to
 * MaterialEvaluationActivity, or to LoginActivity when no user is stored. Each bind builds the
 * image address from the entry's images value plus a size suffix, which getImageSuffix builds once
 * from getItemSize and then caches. The list comes in through KnowTwoItemListData and is read by
 * position in binding, in clicks and in getItemCount.
 */
package com.vallenia.project.test;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.IntelligentMaterialChild;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoadUtil;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeTwoItemAdapter extends RecyclerView.Adapter<KnowledgeTwoItemAdapter.BasicViewHolder> {
    private Context context;
    private String   image_url_suffix;
    private int      itemSize   = 0;
    private List<IntelligentMaterialChild> childlist;

    KnowledgeTwoItemAdapter(Context context) {
        this.context = context;
        childlist = new ArrayList<>();
    }

    /**
     * Replaces the list reference without notifying the RecyclerView, so the caller must trigger
     * the refresh.
     */
    void KnowTwoItemListData(List<IntelligentMaterialChild> childlist) {
        this.childlist = childlist;
    }


    @Override
    public BasicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_knowledge_two, parent, false);
        // Cells are square, each side a quarter of the screen less 20 dp. The 4 px padding set
        // below is raw pixels, not dp.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((GlobalInfoManager.getScreenWidth(context) - DensityUtil.dp2px(context, 20)) / 4
                , (GlobalInfoManager.getScreenWidth(context) - DensityUtil.dp2px(context, 20)) / 4);
        view.setPadding(4,4,4,4);
        view.setLayoutParams(layoutParams);
        return new BasicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BasicViewHolder holder, final int position) {
        // The suffix is sized from a 40 dp margin, so the requested image is a little smaller than
        // the 20 dp-margin cell laid out in onCreateViewHolder.
        String imageUrl = TextUtils.concat(childlist.get(position).getImages(), getImageSuffix()).toString();
        ImageLoadUtil.setImageWithWhiteBg(imageUrl, holder.iv);
        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击进入评价页面
                if(GlobalInfoManager.getUserInfo(context)==null){
                    context.startActivity(new Intent(context, LoginActivity.class));
                }else{
                    Intent intent = new Intent(context, MaterialEvaluationActivity.class);
                    // Both the serialized entry and its id are sent, but
                    // MaterialEvaluationActivity reads the id back from the entry.
                    intent.putExtra("material",childlist.get(position));
                    intent.putExtra("id",childlist.get(position).getId());
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return childlist.size();
    }


    class BasicViewHolder extends RecyclerView.ViewHolder {
        TextView  textView;
        ImageView iv;

        BasicViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv);
            iv = (ImageView) itemView.findViewById(R.id.iv);
        }
    }

    /**
     * Builds the suffix on first use and keeps it for the adapter's life, so a later change in
     * screen width does not alter it. An empty value means the suffix has not been built yet. With
     * an item size of 240, that number appears before "h_" and again before "w.png".
     */
    private String getImageSuffix() {
        if (TextUtils.isEmpty(image_url_suffix)) {
            image_url_suffix = TextUtils.concat("@1e_1c_0o_0l_", String.valueOf(getItemSize()), "h_", String.valueOf(getItemSize()), "w.png").toString();
        }
        return image_url_suffix;
    }

    private int getItemSize() {
        //得到item的宽度
        if (itemSize == 0) {
            itemSize = (GlobalInfoManager.getScreenWidth(context) - DensityUtil.dp2px(context, 40)) / 4;
        }
        return itemSize;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
