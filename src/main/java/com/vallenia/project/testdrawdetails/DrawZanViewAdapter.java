/*
 * Binds the users who liked a drawing to avatar items, showing at most six; tapping an avatar
 * opens that user's detail screen. addAll stores the zambia string and replaces the list
 * reference, and clear empties the current list. Neither method notifies the RecyclerView, so the
 * caller triggers the refresh after calling them.
 */
package com.vallenia.project.testdrawdetails;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.LikeUser;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.util.ImageLoadUtil;

import java.util.ArrayList;
import java.util.List;

public class DrawZanViewAdapter extends RecyclerView.Adapter<DrawZanViewAdapter.BasicViewHolder> {
    private Context context;
    private List<LikeUser> zambialist;
    private String zambia;

    public DrawZanViewAdapter(Context context) {
        this.context = context;
        zambialist=new ArrayList<>();
    }

    /**
     * 清空已有数据
     */
    public void clear() {
        zambialist.clear();
    }

    /**
     * 设置数据
     *
     * @param list
     */
    public void addAll(String zambia,List<LikeUser> list) {
        this.zambia=zambia;
        // The caller's list object is kept as is, not copied, so a later clear empties that same
        // list.
        this.zambialist=list;
    }

    @Override
    public BasicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_user_topzan_item,parent,false);
        return new BasicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BasicViewHolder holder, final int position) {
        // Position indexes zambialist directly. This is valid because getItemCount never exceeds
        // the list size.
        ImageLoadUtil.setImageWithWhiteBg(zambialist.get(position).getPortrait(), holder.iv);
        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserDetailActivity.class);
                // Opens the user's profile, passing the user id under the "id" extra.
                intent.putExtra("id",zambialist.get(position).getUserid());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Caps the count at six: 10 users give 6, 7 users give 6, and 6 or fewer give their own
        // count.
        int i = zambialist.size();
        if (i>=7) {
            return 6;
        }else{
            return i;
        }
    }

    class BasicViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv;
        private TextView tv;

        BasicViewHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
            tv = (TextView) itemView.findViewById(R.id.tv);
        }
    }
}
