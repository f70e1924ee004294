/*
 * Shows a strip of similar drawings as square cells, each with a thumbnail on a white background
 * and a title, and opens the detail screen for the tapped drawing. The list comes in from outside
 * through addAll and is read on every bind and count.
 */
package com.vallenia.project.testdrawdetails.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.DrawSimilar;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.util.ImageLoadUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class DrawSimilarAdapter extends RecyclerView.Adapter<DrawSimilarAdapter.BasicViewHolder>{
    private Context context;
    /**
     * Backing list read by getItemCount and onBindViewHolder; it starts empty, so the adapter
     * reports zero items before any data arrives.
     */
    private List<DrawSimilar> similar_list;

    public DrawSimilarAdapter(Context context) {
        this.context = context;
        similar_list = new ArrayList<>();
    }

    public void addAll(List<DrawSimilar> similar_list) {
        // Keeps the caller's list itself rather than a copy, so a later clear() empties that same
        // list.
        this.similar_list = similar_list;
    }

    public void clear() {
        similar_list.clear();
    }

    @Override
    public BasicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_draw_similar_item,parent,false);
        // Forces each cell into a square a third of the screen wide, so three fit across; on a
        // 1080 px wide screen each cell is 360 by 360.
        view.setLayoutParams(new RelativeLayout.LayoutParams(GlobalInfoManager.getScreenWidth(context)/3,GlobalInfoManager.getScreenWidth(context)/3));
        return new BasicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BasicViewHolder holder, int position) {
        final DrawSimilar drawSimilar = similar_list.get(position);
        ImageLoadUtil.setImageWithWhiteBg(drawSimilar.getThumb(),holder.iv);
        holder.tv.setText(drawSimilar.getTitle());
        holder.ll_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, DrawDetailActivity.class);
                // When the detail fragment is created without an id, it reads this "id" extra to
                // load the tapped drawing.
                intent.putExtra("id",drawSimilar.getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return similar_list.size();
    }


    class BasicViewHolder extends RecyclerView.ViewHolder{
        private RoundedImageView iv;
        private TextView tv;
        private RelativeLayout ll_content;

        BasicViewHolder(View itemView) {
            super(itemView);
            iv = (RoundedImageView) itemView.findViewById(R.id.iv);
            tv = (TextView) itemView.findViewById(R.id.tv);
            ll_content = (RelativeLayout) itemView.findViewById(R.id.ll_content);
        }
    }
}
