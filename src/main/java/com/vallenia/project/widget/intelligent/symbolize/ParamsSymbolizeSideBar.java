/*
 * Lists the groups of options in a single-choice side list, each row showing a name and its child
 * count. setData replaces list and marks the first group on, and ListAdapter draws on rows in the
 * primary colour and the others in the plain colours. Tapping a row that is off clears every
 * group's flag, turns that one on, redraws the list and reports the group's keyname to the
 * ItemSelectListener. The first group chosen by setData is not reported to the listener.
 */
package com.vallenia.project.widget.intelligent.symbolize;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.IntelligentSymbolize;

import java.util.ArrayList;
import java.util.List;

public class ParamsSymbolizeSideBar extends FrameLayout {
    private List<IntelligentSymbolize> list =new ArrayList<>();
    private ListAdapter adapter;
    private ItemSelectListener listener;

    public ParamsSymbolizeSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_intelligent_symbolize_side, this);
        ListView lv = findViewById(R.id.lv);
        adapter=new ListAdapter();
        lv.setAdapter(adapter);
    }

    // 有数据时，默认第一项选中
    public void setData(List<IntelligentSymbolize> l) {
        list.clear();
        list.addAll(l);

        if(list.size()>0){
            // Only the first group's flag is set; flags already on in other groups of l are left
            // as they are.
            list.get(0).setOn(true);
        }
        adapter.notifyDataSetChanged();
    }

    class ListAdapter extends BaseAdapter{
        private LayoutInflater inflater;

        public ListAdapter(){
            inflater=LayoutInflater.from(getContext());
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Holder holder;
            View v=null;
            if(view==null){
                holder=new Holder();
                v=inflater.inflate(R.layout.lvitem_intelligent_symbolize,null);
                holder.ll_content=v.findViewById(R.id.ll_content);
                holder.tv_name=v.findViewById(R.id.tv_name);
                holder.tv_num=v.findViewById(R.id.tv_num);
                v.setTag(holder);
            }else{
                holder= (Holder) view.getTag();
                v=view;
            }

            final IntelligentSymbolize is= (IntelligentSymbolize) getItem(i);

            holder.tv_name.setText(is.getKeyname());
            // The count is the size of the group's child list, so a group with three children
            // shows "(3)".
            holder.tv_num.setText(TextUtils.concat("(",String.valueOf(is.getChildlist().size()),")"));

            // 设置选中/未选中样式
            if(is.isOn()){
                holder.ll_content.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                holder.tv_name.setTextColor(getResources().getColor(R.color.textColorWhite));
                holder.tv_num.setTextColor(getResources().getColor(R.color.textColorWhite));
            }else{
                holder.ll_content.setBackgroundColor(getResources().getColor(R.color.color_bg));
                holder.tv_name.setTextColor(getResources().getColor(R.color.textColorPrimary));
                holder.tv_num.setTextColor(getResources().getColor(R.color.textColorSecondary));
            }

            holder.ll_content.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Tapping the group already on does nothing, so the listener is never called
                    // twice for the same choice.
                    if(is.isOn())return;

                    // All flags are cleared before this one is set, which keeps at most one group
                    // on after a tap.
                    clearAllOn();
                    is.setOn(true);
                    // A full redraw is needed because the previously chosen row also changes
                    // colour.
                    notifyDataSetChanged();

                    if(listener!=null){
                        listener.itemSelect(is.getKeyname());
                    }
                }
            });

            return v;
        }

        private void clearAllOn() {
            for (IntelligentSymbolize i : list) {
                i.setOn(false);
            }
        }

        class Holder{
            LinearLayout ll_content;
            TextView tv_name,tv_num;
        }
    }

    public void setItemSelectListener(ItemSelectListener listener) {
        this.listener=listener;
    }

    public interface ItemSelectListener{
        public void itemSelect(String keyname);
    }
}
