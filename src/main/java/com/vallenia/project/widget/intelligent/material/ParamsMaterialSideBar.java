/*
 * Shows a five-tab side menu of material categories: tapping a tab selects it, runs a short swap
 * animation and passes the tab's text to a ParamsSelectListener. Each tab's click handler stores
 * the tapped view as tv_new_selected and starts two 100 ms animators together. One grows the new
 * tab from 0.9 to 1.0 scale while the other shrinks the previously selected tab from 1.0 to 0.9.
 * The grow animator's start callback switches the selected flags, and the shrink animator's end
 * callback commits the new tab as tv_original_selected and clears isAnimating. setName and
 * initData select tabs by simulating clicks, and setMatchNum fills the count badge beside each
 * tab.
 */
package com.vallenia.project.widget.intelligent.material;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallenia.project.R;

import java.util.Map;

/**
 *侧边栏
 */

public class ParamsMaterialSideBar extends FrameLayout {
    private TextView tv_pen;
    private TextView tv_pigment;
    private TextView tv_paper;
    private TextView tv_tool;
    private TextView tv_other;
    private TextView tv_pen_num;
    private TextView tv_pigment_num;
    private TextView tv_paper_num;
    private TextView tv_tool_num;
    private TextView tv_other_num;
    private ParamsSelectListener listener;

    /**
     * Tab whose selection is committed; it stays null until the first swap ends, so the first swap
     * only grows the new tab.
     */
    private TextView tv_original_selected;
    /**
     * Tab being switched to; the grow animator's start and update callbacks read it.
     */
    private TextView tv_new_selected;

    private ValueAnimator largerAnim;
    private ValueAnimator reduceAnim;
    /**
     * True from the grow animator's start until the shrink animator's end, so startAnim cannot
     * restart the animators in the middle of a swap.
     */
    private boolean isAnimating = false;

    public ParamsMaterialSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_intelligent_material_side, this);
        tv_pen = findViewById(R.id.tv_pen);
        tv_pigment = findViewById(R.id.tv_pigment);
        tv_paper = findViewById(R.id.tv_paper);
        tv_tool = findViewById(R.id.tv_tool);
        tv_other = findViewById(R.id.tv_other);

        tv_pen_num = findViewById(R.id.tv_pen_num);
        tv_pigment_num = findViewById(R.id.tv_pigment_num);
        tv_paper_num = findViewById(R.id.tv_paper_num);
        tv_tool_num = findViewById(R.id.tv_tool_num);
        tv_other_num = findViewById(R.id.tv_other_num);

        // The animators must exist before any click can reach startAnim.
        initAnim();

        tv_pen.setOnClickListener(new ItemClickListener(tv_pen));
        tv_pigment.setOnClickListener(new ItemClickListener(tv_pigment));
        tv_paper.setOnClickListener(new ItemClickListener(tv_paper));
        tv_tool.setOnClickListener(new ItemClickListener(tv_tool));
        tv_other.setOnClickListener(new ItemClickListener(tv_other));
    }

    public void initData() {
        // Selects the first tab through the normal click path, so it gets the animation and the
        // listener callback; if that tab is already the committed one, the click returns early and
        // the listener is not called.
        tv_pen.performClick();
    }

    class ItemClickListener implements View.OnClickListener {

        TextView tv;
        public ItemClickListener(TextView tv) {
            this.tv = tv;
        }
        @Override
        public void onClick(View v) {
            // A tap during a swap first finishes that swap, so the new one starts from a
            // committed tab.
            if (isAnimating) {
                largerAnim.end();
                reduceAnim.end();
            }
            // This check runs after the forced end above, which has already committed the target
            // tab; a second tap on the tab a running swap was heading to is therefore treated as a
            // re-tap and fires nothing.
            if (tv == tv_original_selected) {
                return;
            }
            tv_new_selected = tv;
            startAnim();
            if (listener != null) {
                // The listener gets the tab's visible text, the same string setName compares
                // against.
                listener.select(tv.getText().toString());
            }
        }
    }

    private void startAnim() {
        // Guards against overlapping swaps; after a forced end in onClick this flag is false
        // again, so the new swap can start.
        if (isAnimating) {
            return;
        }
        largerAnim.start();
        reduceAnim.start();
    }


    private void initAnim() {
        // Both animators start at the same moment with the same duration, so the new tab's scale
        // rises from 0.9 to 1.0 while the old tab's scale falls from 1.0 to 0.9.
        largerAnim = ValueAnimator.ofFloat(0.9f, 1.0f);
        reduceAnim = ValueAnimator.ofFloat(1.0f, 0.9f);
        largerAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                tv_new_selected.setScaleX(value);
                tv_new_selected.setScaleY(value);
            }
        });
        reduceAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Skipped on the first selection, when there is no earlier tab to shrink.
                if (tv_original_selected == null) {
                    return;
                }
                float value = (float) animation.getAnimatedValue();
                tv_original_selected.setScaleX(value);
                tv_original_selected.setScaleY(value);
            }
        });
        largerAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The selected flags change when the swap starts rather than when it ends, so the
                // highlight moves at once and the animation only changes scale.
                isAnimating = true;
                if (tv_original_selected != null) {
                    tv_original_selected.setSelected(false);
                }
                if (tv_new_selected != null) {
                    tv_new_selected.setSelected(true);
                }
            }
        });
        reduceAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The commit happens in an end callback, so an end() forced by a new tap still
                // records the target tab before the next swap begins.
                isAnimating = false;
                tv_original_selected = tv_new_selected;
            }
        });
        largerAnim.setDuration(100);
        reduceAnim.setDuration(100);
    }

    public void setParamsSelectListener(ParamsSelectListener listener) {
        this.listener = listener;
    }


    public void setName(String name) {
        // Only an exact text match triggers a click; an unknown or null name changes nothing.
        if (TextUtils.equals(name, tv_pen.getText().toString())) {
            tv_pen.performClick();
        } else if (TextUtils.equals(name, tv_pigment.getText().toString())) {
            tv_pigment.performClick();
        } else if (TextUtils.equals(name, tv_paper.getText().toString())) {
            tv_paper.performClick();
        } else if (TextUtils.equals(name, tv_tool.getText().toString())) {
            tv_tool.performClick();
        } else if (TextUtils.equals(name, tv_other.getText().toString())) {
            tv_other.performClick();
        }
    }

    public void setMatchNum(Map<String, Integer> map) {
        // Keys are the fixed category labels; a count of 0 hides that badge, and any other count
        // is shown as digits, for example 3 shows "3".
        int penNum = map.get("笔");
        if (penNum == 0) {
            tv_pen_num.setVisibility(GONE);
        } else {
            tv_pen_num.setVisibility(VISIBLE);
            tv_pen_num.setText(String.valueOf(penNum));
        }

        int pigmentNum = map.get("颜料");
        if (pigmentNum == 0) {
            tv_pigment_num.setVisibility(GONE);
        } else {
            tv_pigment_num.setVisibility(VISIBLE);
            tv_pigment_num.setText(String.valueOf(pigmentNum));
        }

        int paperNum = map.get("纸/本");
        if (paperNum == 0) {
            tv_paper_num.setVisibility(GONE);
        } else {
            tv_paper_num.setVisibility(VISIBLE);
            tv_paper_num.setText(String.valueOf(paperNum));
        }

        int toolNum = map.get("工具");
        if (toolNum == 0) {
            tv_tool_num.setVisibility(GONE);
        } else {
            tv_tool_num.setVisibility(VISIBLE);
            tv_tool_num.setText(String.valueOf(toolNum));
        }

        int otherNum = map.get("其他");
        if (otherNum == 0) {
            tv_other_num.setVisibility(GONE);
        } else {
            tv_other_num.setVisibility(VISIBLE);
            tv_other_num.setText(String.valueOf(otherNum));
        }
    }

    public interface ParamsSelectListener {
        void select(String name);
    }
}
