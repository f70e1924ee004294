/*
 * Bottom bar that shows the chosen materials as up to two removable chips, plus a submit button
 * that swaps with a note when nothing is chosen. setData copies the chosen list into selects and
 * redraws through updateUI. Tapping a chip hides it, reports its name to the ItemClickListener and
 * drops the matching entry from selects. Submit turns the first two entries of selects into id and
 * ix arrays and a joined name, then opens IntelligentResultActivity with type 1.
 */
package com.vallenia.project.widget.intelligent.material;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.IntelligentMaterialChild;
import com.vallenia.project.ui.intelligent.IntelligentResultActivity;

import java.util.ArrayList;
import java.util.List;

public class ParamsMaterialBottomBar extends FrameLayout {
    private FrameLayout fl1, fl2;
    private TextView tv1, tv2, tv_submit, tv_note;

    private ItemClickListener listener;
    /**
     * Local copy of the selection, replaced by setData and shrunk by chip taps; only its first two
     * entries are ever shown or submitted.
     */
    private java.util.List<IntelligentMaterialChild> selects = new ArrayList<>();

    public ParamsMaterialBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_intelligent_material_bottom, this);
        fl1 = findViewById(R.id.fl1);
        fl2 = findViewById(R.id.fl2);
        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        tv_submit = findViewById(R.id.tv_submit);
        tv_note = findViewById(R.id.tv_note);

        tv_submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection opens nothing.
                if (selects.size() == 0) {
                    return;
                }

                Intent i = new Intent(getContext(), IntelligentResultActivity.class);
                i.putExtra("type", 1);

                // The two arrays are index-aligned: entry n of arr_key and entry n of arr_ix come
                // from the same selected item. With selections A and B, the name sent is A+B.
                String[] arr_key = null;
                String[] arr_ix = null;

                StringBuilder name = new StringBuilder();
                if (selects.size() == 1) {
                    arr_key = new String[]{selects.get(0).getId()};
                    arr_ix = new String[]{selects.get(0).getIx()};

                    name.append(selects.get(0).getKeyname());
                } else if (selects.size() >= 2) {
                    arr_key = new String[]{selects.get(0).getId(), selects.get(1).getId()};
                    arr_ix = new String[]{selects.get(0).getIx(), selects.get(1).getIx()};

                    name.append(selects.get(0).getKeyname());
                    name.append("+");
                    name.append(selects.get(1).getKeyname());
                }
                i.putExtra("arr_key", arr_key);
                i.putExtra("arr_ix", arr_ix);
                i.putExtra("name", name.toString());
                getContext().startActivity(i);
            }
        });

        fl1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit is hidden and the note shown only once both chips are gone, so removing
                // one of two chips keeps submit available.
                fl1.setVisibility(GONE);
                if (fl2.getVisibility() == GONE) {
                    tv_submit.setVisibility(GONE);
                    tv_note.setVisibility(VISIBLE);
                }

                // The chip's tag, not its text, identifies the item; updateUI stores the keyname
                // in both. String.valueOf turns a missing tag into the text null.
                String name = String.valueOf(tv1.getTag());
                if (listener != null) {
                    listener.itemClick(name);
                }

                // The chip is hidden directly rather than through updateUI, so the remaining chip
                // keeps its own slot.
                removeParam(name);
            }
        });
        fl2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fl2.setVisibility(GONE);
                if (fl1.getVisibility() == GONE) {
                    tv_submit.setVisibility(GONE);
                    tv_note.setVisibility(VISIBLE);
                }

                String name = String.valueOf(tv2.getTag());
                if (listener != null) {
                    listener.itemClick(name);
                }

                removeParam(name);
            }
        });
    }

    private void removeParam(String name) {
        for (IntelligentMaterialChild item : selects) {
            // Only the first entry with this keyname is removed. Breaking right after the removal
            // stops the for-each loop from advancing over a list it just changed, which would
            // throw ConcurrentModificationException.
            if (TextUtils.equals(name, item.getKeyname())) {
                selects.remove(item);
                break;
            }
        }
    }

    public void setData(java.util.List<IntelligentMaterialChild> list) {
        // The containment check in both directions ignores order, so a reordered list of the same
        // items leaves the bar untouched; a repeated item also matches a single copy.
        if (selects.containsAll(list) && list.containsAll(selects)) {
            return;
        } else {
            selects.clear();
            selects.addAll(list);
        }

        updateUI();
    }

    private void updateUI() {
        // Empty tags replace the names of slots that no longer show an item.
        if (selects.size() == 0) {
            tv1.setTag("");
            fl1.setVisibility(GONE);
            tv2.setTag("");
            fl2.setVisibility(GONE);
            tv_submit.setVisibility(GONE);
            tv_note.setVisibility(VISIBLE);
        } else if (selects.size() == 1) {
            tv1.setText(selects.get(0).getKeyname());
            tv1.setTag(selects.get(0).getKeyname());
            fl1.setVisibility(VISIBLE);
            tv2.setTag("");
            fl2.setVisibility(GONE);
            tv_submit.setVisibility(VISIBLE);
            tv_note.setVisibility(GONE);
        } else if (selects.size() > 1) {
            tv1.setText(selects.get(0).getKeyname());
            tv1.setTag(selects.get(0).getKeyname());
            fl1.setVisibility(VISIBLE);
            tv2.setText(selects.get(1).getKeyname());
            tv2.setTag(selects.get(1).getKeyname());
            fl2.setVisibility(VISIBLE);
            tv_submit.setVisibility(VISIBLE);
            tv_note.setVisibility(GONE);
        }
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public interface ItemClickListener {
        void itemClick(String name);
    }
}
