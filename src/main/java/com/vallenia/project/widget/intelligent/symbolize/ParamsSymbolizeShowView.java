/*
 * Lays out the child options of one named group as a grid of toggles, holding at most two at once.
 * setData keeps every group in list, and changeName or setData rebuilds childList from the groups
 * whose keyname equals curName. Tapping a grid cell flips the child's on flag, adds it to or
 * removes it from selects, and hands the live selects list to the ItemSelectListener. removeParam
 * undoes a selection by keyid from outside, clearing both selects and the child's flag, then
 * redraws the grid.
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
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenia.project.R;
import com.vallenia.project.bean.IntelligentSymbolize;
import com.vallenia.project.bean.IntelligentSymbolizeChild;

import java.util.ArrayList;
import java.util.List;

public class ParamsSymbolizeShowView extends FrameLayout {
    /**
     * Every group received from setData, searched by both updateChildList and removeParam.
     */
    private List<IntelligentSymbolize> list = new ArrayList<>();
    /**
     * Children shown in the grid; the adapter reads it directly, so it must be followed by
     * notifyDataSetChanged after each change.
     */
    private List<IntelligentSymbolizeChild> childList = new ArrayList<>();
    /**
     * Children currently on, kept in tap order and capped at two by the grid click handler.
     */
    private List<IntelligentSymbolizeChild> selects = new ArrayList<>();
    private String curName;
    private GridAdapter adapter;
    private ItemSelectListener listener;

    public ParamsSymbolizeShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_intelligent_symbolize_show, this);
        GridView gv =findViewById(R.id.gv);
        adapter=new GridAdapter();
        gv.setAdapter(adapter);
    }

    public void setItemSelectListener(ItemSelectListener listener) {
        this.listener=listener;
    }

    public void setData(List<IntelligentSymbolize>l) {
        // A null or empty list is ignored and the old data stays. New data rebuilds the grid for
        // the current name.
        if(l==null||l.size()==0)return;

        list.clear();
        list.addAll(l);
        updateChildList();
        adapter.notifyDataSetChanged();
    }

    public void changeName(String curName) {
        // Choosing the same name again skips the rebuild; two null names also count as equal.
        if(TextUtils.equals(curName,this.curName))return;

        this.curName=curName;
        updateChildList();
        adapter.notifyDataSetChanged();
    }

    private void updateChildList() {
        childList.clear();
        for (IntelligentSymbolize is : list) {
            // Every group with a matching keyname adds its children, so two groups with the same
            // name fill the grid together, and no match leaves the grid empty.
            if(TextUtils.equals(is.getKeyname(),curName)){
                childList.addAll(is.getChildlist());
            }
        }
    }

    /**
     * Drops the first item in selects with this keyid, using the break to stop iterating right
     * after the change; the listener is not called here.
     */
    public void removeParam(String keyid) {
        for (IntelligentSymbolizeChild c : selects) {
            if(TextUtils.equals(c.getKeyid(), keyid)){
                selects.remove(c);
                break;
            }
        }

        boolean isFound=false;
        // The inner break ends the scan of one group and isFound ends the outer loop, so only the
        // first child with this keyid is switched off.
        for (IntelligentSymbolize i:list) {
            for (IntelligentSymbolizeChild c: i.getChildlist()) {
                if(TextUtils.equals(c.getKeyid(),keyid)){
                    isFound=true;
                    c.setOn(false);
                    break;
                }
            }
            if(isFound)break;
        }

        adapter.notifyDataSetChanged();
    }

    class GridAdapter extends BaseAdapter{
        private LayoutInflater inflater;

        public GridAdapter(){
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getCount() {
            return childList.size();
        }

        @Override
        public Object getItem(int i) {
            return childList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Holder holder;
            View v;
            if(view==null){
                holder=new Holder();
                // A new row is inflated and its TextView cached in a Holder only when no recycled
                // view is passed in; recycled views reuse the cached Holder.
                v=inflater.inflate(R.layout.griditem_intelligent_symbolize,null);
                holder.tv=v.findViewById(R.id.tv);
                v.setTag(holder);
            }else{
                holder= (Holder) view.getTag();
                v=view;
            }

            final IntelligentSymbolizeChild isc= (IntelligentSymbolizeChild) getItem(i);
            holder.tv.setText(isc.getKeyname());
            holder.tv.setSelected(isc.isOn());
            final Holder h=holder;

            // The listener is set on every bind because a recycled view may now show a different
            // child.
            holder.tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // An unselected child is refused with a toast once two are chosen; a child
                    // already on can still be tapped to turn it off.
                    if(!isc.isOn()&&selects.size()>=2){
                        Toast.makeText(getContext(),"最多选择两项",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The view's selected state and the model's on flag are flipped together so
                    // the cell matches the data without a full refresh.
                    h.tv.setSelected(!h.tv.isSelected());
                    isc.setOn(!isc.isOn());
                    if(isc.isOn()){
                        selects.add(isc);
                    }else{
                        selects.remove(isc);
                    }

                    if(listener!=null){
                        // The listener gets the selects field itself, not a copy, so later taps
                        // change the list it received.
                        listener.ItemSelect(selects);
                    }
                }
            });
            return v;
        }

        class Holder{
            TextView tv;
        }
    }

    public interface ItemSelectListener{
        public void ItemSelect(List<IntelligentSymbolizeChild>l);
    }

}
