/*
 * Shows the one or two items chosen elsewhere as removable chips, and opens the result screen for
 * them. setData copies a list into selects, and updateUI rebuilds the chips, the submit button and
 * the note from that list. Tapping a chip hides it, reports its keyid to the ItemClickListener and
 * drops it from selects without calling updateUI again. Submit reads selects at tap time and
 * passes the first one or two keyids and names to IntelligentResultActivity.
 */
package com.vallenia.project.widget.intelligent.symbolize;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.IntelligentSymbolizeChild;
import com.vallenia.project.ui.intelligent.IntelligentResultActivity;

import java.util.ArrayList;
import java.util.List;

public class ParamsSymbolizeBottomBar extends FrameLayout {
    private ItemClickListener listener;
    private FrameLayout fl1;
    private TextView tv1;
    private FrameLayout fl2;
    private TextView tv2;
    private TextView tv_submit;
    /**
     * This bar's own list of chosen items, filled by setData and shrunk by chip taps; only its
     * first two entries ever reach the chips or the submit extras.
     */
    private List<IntelligentSymbolizeChild> selects = new ArrayList<>();
    private TextView tv_note;

    public ParamsSymbolizeBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_intelligent_symbolize_bottom, this);
        fl1 = findViewById(R.id.fl1);
        fl2 = findViewById(R.id.fl2);
        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        tv_submit=findViewById(R.id.tv_submit);
        tv_note=findViewById(R.id.tv_note);

        tv_submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected the tap does nothing, so the result screen is never
                // started with a null key array.
                if(selects.size()==0)return;

                Intent intent=new Intent(getContext(), IntelligentResultActivity.class);
                intent.putExtra("type",2);

                String[]keys=null;
                StringBuilder names=new StringBuilder();
                // For example, with items (id "a", name "X") and (id "b", name "Y") this builds
                // keys {"a","b"} and the name "X+Y"; any items after the second are left out.
                if(selects.size()==1){
                    keys=new String[]{selects.get(0).getKeyid()};
                    names.append(selects.get(0).getKeyname());
                }else if(selects.size()>=2){
                    keys=new String[]{selects.get(0).getKeyid(),selects.get(1).getKeyid()};
                    names.append(selects.get(0).getKeyname());
                    names.append("+");
                    names.append(selects.get(1).getKeyname());
                }
                intent.putExtra("arr_key",keys);
                intent.putExtra("name",names.toString());
                getContext().startActivity(intent);
            }
        });

        fl1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chip is hidden directly rather than through updateUI, so a remaining second
                // chip keeps its own slot and tag.
                fl1.setVisibility(GONE);
                // Submit only gives way to the note when the other chip is hidden too, which
                // matches selects becoming empty after removeParam below.
                if(fl2.getVisibility()==GONE){
                    tv_submit.setVisibility(GONE);
                    tv_note.setVisibility(VISIBLE);
                }

                // The tag holds the keyid that updateUI stored; appending "" turns it into a
                // String, and an unset tag would give "null".
                String keyid=tv1.getTag()+"";
                // The listener hears the keyid before this bar removes it from selects.
                if(listener!=null)listener.itemClick(keyid);
                removeParam(keyid);
            }
        });
        fl2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fl2.setVisibility(GONE);

                if(fl1.getVisibility()==GONE){
                    tv_submit.setVisibility(GONE);
                    tv_note.setVisibility(VISIBLE);
                }
                String keyid=tv2.getTag()+"";
                if(listener!=null)listener.itemClick(keyid);
                removeParam(keyid);
            }
        });
    }

    private void removeParam(String keyid) {
        // Only the first item with a matching keyid is removed, and the break right after remove
        // stops the for-each iterator from moving on after the change, which would throw
        // ConcurrentModificationException.
        for (IntelligentSymbolizeChild c : selects) {
            if(TextUtils.equals(keyid,c.getKeyid())){
                selects.remove(c);
                break;
            }
        }
    }

    public void setData(List<IntelligentSymbolizeChild>l) {
        // Both containsAll checks hold when the lists have the same elements in any order, e.g.
        // [A,B] against [B,A], and then the chips are not redrawn.
        if(selects.containsAll(l)&&l.containsAll(selects)) return;

        // The elements are copied into this bar's own list, so later changes to l's structure do
        // not reach selects until setData runs again.
        selects.clear();
        selects.addAll(l);
        updateUI();
    }

    private void updateUI() {
        // Each branch sets every chip, tag and button, so stale text or tags from an earlier,
        // larger selection cannot remain visible.
        if(selects.size()==0){
            tv1.setTag("");
            fl1.setVisibility(GONE);

            tv2.setTag("");
            fl2.setVisibility(GONE);

            tv_submit.setVisibility(GONE);
            tv_note.setVisibility(VISIBLE);
        }else if(selects.size()==1){
            tv1.setText(selects.get(0).getKeyname());
            tv1.setTag(selects.get(0).getKeyid());
            fl1.setVisibility(VISIBLE);

            tv2.setTag("");
            fl2.setVisibility(GONE);

            tv_submit.setVisibility(VISIBLE);
            tv_note.setVisibility(GONE);
        }else if(selects.size()>1){
            tv1.setText(selects.get(0).getKeyname());
            tv1.setTag(selects.get(0).getKeyid());
            fl1.setVisibility(VISIBLE);

            tv2.setText(selects.get(1).getKeyname());
            tv2.setTag(selects.get(1).getKeyid());
            fl2.setVisibility(VISIBLE);

            tv_submit.setVisibility(VISIBLE);
            tv_note.setVisibility(GONE);
        }
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener=listener;
    }

    public interface ItemClickListener{
        void itemClick(String keyid);
    }
}
