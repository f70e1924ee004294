/*
 * A section that lists a drawing's favourites as a horizontal row of Huaga cards, sized to about
 * half the screen each. It starts hidden and becomes visible only when setData finds a non-empty
 * favourites list. For each entry it creates a DrawHuagaItemView. When there are three or more
 * entries, it adds a DrawHuagaItemMoreView at the end.
 */
package com.vallenia.project.widget.draw;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.vallenia.project.R;
import com.vallenia.project.bean.DrawDetail;
import com.vallenia.project.bean.Huaga;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.util.DensityUtil;

import java.util.List;

public class DrawHuagaView extends FrameLayout {

    private LinearLayout ll_containter;

    /**
     * One LayoutParams instance is built in init and passed to every child added by setData.
     */
    private LinearLayout.LayoutParams itemLp;

    public DrawHuagaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_draw_huaga, this);

        ll_containter = (LinearLayout) findViewById(R.id.ll_containter);

        setVisibility(GONE);

        // For example, on a 1080-pixel screen where dp2px(48) is 144, each item is (1080 - 144) /
        // 2 = 468 pixels wide, with its height wrapping the content.
        int w = (GlobalInfoManager.getScreenWidth(getContext()) - DensityUtil.dp2px(getContext(), 48)) / 2;
        itemLp = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setData(DrawDetail detail) {
        if (detail == null) return;

        List<Huaga> favorites_list = detail.getFavorites_list();
        // A null or empty list leaves the view hidden and adds no children.
        if (favorites_list != null && favorites_list.size() > 0) {
            for (int i = 0; i < favorites_list.size(); i++) {
                DrawHuagaItemView view = new DrawHuagaItemView(getContext());
                view.setData(favorites_list.get(i));
                ll_containter.addView(view, itemLp);
            }
            // The "more" tile appears only from three favourites up. A list of two gives just two
            // cards, while a list of three gives three cards plus the tile.
            if (favorites_list.size() >= 3) {
                DrawHuagaItemMoreView moreView = new DrawHuagaItemMoreView(getContext());
                moreView.setData(detail);
                ll_containter.addView(moreView, itemLp);
            }

            setVisibility(VISIBLE);
        }
    }
}
