package com.vallenia.project.widget;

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
import com.vallenia.project.widget.draw.DrawHuagaItemMoreView;
import com.vallenia.project.widget.draw.DrawHuagaItemView;

import java.util.List;

/**
 * Horizontal row of favorite cards in the draw home page header, built from the same cards as a
 * draw's favorites row. Three or more favorites get a trailing "more" tile that opens the list of
 * all favorites. The row is hidden while it has no favorites.
 */
public class HeaderHuagaListView extends FrameLayout {

    /**
     * DrawHuagaItemMoreView opens the list of all favorites, instead of one draw's, for this id.
     */
    private static final String ALL_HUAGA_ID = "-000001";

    private LinearLayout ll_container;
    private LinearLayout.LayoutParams itemLp;

    public HeaderHuagaListView(Context context) {
        super(context);
        init(context);
    }

    public HeaderHuagaListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_header_huaga_list_view, this);
        ll_container = (LinearLayout) findViewById(R.id.ll_container);
        setVisibility(GONE);

        // Two cards and a bit of the third fit the screen, as in a draw's favorites row.
        int w = (GlobalInfoManager.getScreenWidth(getContext()) - DensityUtil.dp2px(getContext(), 48)) / 2;
        itemLp = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Replaces the cards; called again on every refresh of the page.
     */
    public void setData(List<Huaga> list) {
        ll_container.removeAllViews();
        if (list == null || list.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        for (Huaga hg : list) {
            DrawHuagaItemView view = new DrawHuagaItemView(getContext());
            view.setData(hg);
            ll_container.addView(view, itemLp);
        }
        if (list.size() >= 3) {
            DrawDetail allHuaga = new DrawDetail();
            allHuaga.setId(ALL_HUAGA_ID);
            DrawHuagaItemMoreView moreView = new DrawHuagaItemMoreView(getContext());
            moreView.setData(allHuaga);
            ll_container.addView(moreView, itemLp);
        }
        setVisibility(VISIBLE);
    }
}
