/*
 * Shows a row of Image thumbnails, and each thumbnail opens the detail screen of one user whose id
 * is stored with the list. setList replaces the list reference and the user id together and calls
 * no notify method. The list starts empty, so no thumbnails show until setList has supplied one.
 */
package com.vallenia.project.testcategory.contacts;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.vallenia.project.R;
import com.vallenia.project.bean.Image;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.util.ImageLoadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录条目中的作品缩略图适配器
 */

public class ContactsItemAdapter extends RecyclerView.Adapter<ContactsItemAdapter.BasicViewHolder> {

    private Context context;
    private List<Image> list;
    /**
     * Id of the user that every thumbnail opens; it is the same for all items.
     */
    private String tuserid;

    class BasicViewHolder extends RecyclerView.ViewHolder {


        private ImageView iv;

        BasicViewHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);

        }
    }

    public ContactsItemAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
    }

    /**
     * The list passed in is kept by reference and must not be null, because getItemCount calls
     * size() on it.
     */
    public void setList(String tuserid, List<Image> list) {
        this.tuserid = tuserid;
        this.list = list;
    }

    @Override
    public BasicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_rv_contacts, parent, false);
        return new BasicViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BasicViewHolder holder, final int position) {
        ImageLoadUtil.setImageWithWhiteBg(list.get(position).getThumb(), holder.iv);
        // The click uses tuserid rather than anything from the image, so every item leads to the
        // same screen.
        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserDetailActivity.class);
                intent.putExtra("id", tuserid);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }



}
