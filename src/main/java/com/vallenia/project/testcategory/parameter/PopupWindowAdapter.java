/*
 * Binds the popup's option rows for whichever of four filter lists was set last, chosen by tag: 1
 * category, 2 time, 3 difficulty, 4 step. The fragment calls one set...Data method, which stores
 * that list and the tag, then re-attaches the adapter so the row count and bindings follow the new
 * tag. A tapped row reports its category key (tag 1 only), its shown text and the tag to the
 * PopItemListener.
 */
package com.vallenia.project.testcategory.parameter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.DrawCategory;
import com.vallenia.project.bean.DrawParams_Array;
import com.vallenia.project.bean.DrawParams_String;

import java.util.ArrayList;
import java.util.List;

public class PopupWindowAdapter extends RecyclerView.Adapter<PopupWindowAdapter.BasicViewHolder> {

    private Context context;
    private List<DrawCategory> categoryList;
    private List<DrawParams_Array> timesList;
    private List<DrawParams_String> difficultiesList;
    private List<DrawParams_Array> stepsList;
    private int tag;
    public PopItemListener listener;

    /**
     * Starts with empty lists so getItemCount returns 0 before any data is set.
     */
    PopupWindowAdapter(Context context) {
        this.context = context;
        categoryList = new ArrayList<>();
        timesList = new ArrayList<>();
        difficultiesList = new ArrayList<>();
        stepsList = new ArrayList<>();
    }

    /**
     * Keeps the caller's list object itself, so items the caller adds later appear on the next
     * bind; each setter also switches which list the adapter shows.
     */
    void setCategoryData(List<DrawCategory> categories, int tag) {
        categoryList = categories;
        this.tag = tag;
    }

    void setTimesData(List<DrawParams_Array> times, int tag) {
        timesList = times;
        this.tag = tag;
    }

    void setDifficultiesData(List<DrawParams_String> difficulties, int tag) {
        difficultiesList = difficulties;
        this.tag = tag;
    }

    void setStepsData(List<DrawParams_Array> steps, int tag) {
        stepsList = steps;
        this.tag = tag;
    }

    @Override
    public BasicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         View root= LayoutInflater.from(context).inflate(R.layout.adapter_popupwindow_item,parent,false);
        return new BasicViewHolder(root);
    }

    @Override
    public void onBindViewHolder(final BasicViewHolder holder, final int position) {
        // Tag 1 shows the category keyname and the other tags show the option name; a tag outside
        // 1 to 4 leaves the row text unset.
        switch (tag) {
            case 1:
                holder.tv.setText(categoryList.get(position).getKeyname());
                break;
            case 2:
                holder.tv.setText(timesList.get(position).getName());
                break;
            case 3:
                holder.tv.setText(difficultiesList.get(position).getName());
                break;
            case 4:
                holder.tv.setText(stepsList.get(position).getName());
                break;
        }
        // The row's text is read at click time; for tag 1 the category key is looked up by the
        // bound position, for other tags keyid is empty. listener must be set before any row is
        // tapped.
        holder.tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tag == 1) {
                    listener.onClick(categoryList.get(position).getKeyid(), holder.tv.getText().toString(), tag);
                } else {
                    listener.onClick("", holder.tv.getText().toString(), tag);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (tag == 1) {
            return categoryList.size();
        } else if (tag == 2) {
            return timesList.size();
        } else if (tag == 3) {
            return difficultiesList.size();
        } else if (tag == 4) {
            return stepsList.size();
        }

        // Any other tag, including 0 before a set call, falls back to the category list size.
        return categoryList.size();
    }

    class BasicViewHolder extends RecyclerView.ViewHolder {
        TextView tv;

        BasicViewHolder(View view) {
            super(view);
            tv = (TextView) view.findViewById(R.id.tv);
        }
    }

    void setPopItemListener(PopItemListener listener){
        this.listener=listener;
    }

    /**
     * keyid is the category key for tag 1 and an empty string otherwise; content is the option's
     * shown name.
     */
    interface PopItemListener {
        void onClick(String keyid, String content, int tag);
    }
}
