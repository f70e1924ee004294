/*
 * Shows a list of IntelligentMaterialChild entries as fixed-size text cells in a RecyclerView, and
 * each cell opens MaterialDetail2Activity for its entry. The caller builds the adapter with a
 * Context and then hands it a list through KnowOneItemListData. onBindViewHolder, its click
 * listener and getItemCount all read that same list by position.
 */
package com.vallenia.project.test;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.IntelligentMaterialChild;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testknowledge.MaterialDetail2Activity;
import com.vallenia.project.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeOneItemAdapter extends RecyclerView.Adapter<KnowledgeOneItemAdapter.BasicViewHolder> {
    private Context context;
    private List<IntelligentMaterialChild> childlist;

    public KnowledgeOneItemAdapter(Context context) {
        this.context = context;
        childlist = new ArrayList<>();
    }

    /**
     * Swaps in the caller's list by reference and does not notify the RecyclerView, so the caller
     * must trigger the refresh, for example with notifyDataSetChanged. Passing null makes
     * getItemCount throw.
     */
    public void KnowOneItemListData(List<IntelligentMaterialChild> childlist) {
        this.childlist = childlist;
    }


    @Override
    public BasicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View  view = LayoutInflater.from(context).inflate(R.layout.item_knowledge_one, parent, false);
        // Width is a third of the screen less 20 dp, and height is a third of the screen less 220
        // dp. On a 1080 px screen where dp2px gives 60 and 660, the cell is (1080-60)/3 = 340 px
        // wide and (1080-660)/3 = 140 px high.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((GlobalInfoManager.getScreenWidth(context) - DensityUtil.dp2px(context, 20)) / 3
                , (GlobalInfoManager.getScreenWidth(context) - DensityUtil.dp2px(context, 220)) / 3);
        view.setLayoutParams(layoutParams);
        return new BasicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BasicViewHolder holder, final int position) {
        holder.tv.setText(childlist.get(position).getKeyname());
        holder.tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击进入二级材质
                Intent intent = new Intent(context, MaterialDetail2Activity.class);
                // Sends the whole entry, not just its id, so IntelligentMaterialChild must stay
                // serializable or parcelable for this extra.
                intent.putExtra("material",childlist.get(position));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return childlist.size();
    }


    class BasicViewHolder extends RecyclerView.ViewHolder {
        private TextView tv;


        BasicViewHolder(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.item_tv);
        }
    }

}
