/*
 * Shows a section of similar drawings for one drawing detail: up to five cards, a "more" card when
 * the list has five or more entries, and an upload-similar link. init hides the section and fixes
 * a shared child width of the screen width minus 120dp. setData appends DrawSimilarItemView
 * children to the container using that one LayoutParams object, wires the upload link, and makes
 * the section visible.
 */
package com.vallenia.project.widget.draw;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.DrawDetail;
import com.vallenia.project.bean.DrawSimilar;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.draw.SendDrawActivity;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.NetWorkUtil;

import java.util.List;

public class DrawSimilarView extends FrameLayout {

    private TextView tv_upload_similar_draw;

    private LinearLayout ll_containter;

    private LinearLayout.LayoutParams  itemLp;

    public DrawSimilarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_draw_similar, this);
        tv_upload_similar_draw = (TextView) findViewById(R.id.tv_upload_similar_draw);
        ll_containter = (LinearLayout) findViewById(R.id.ll_containter);
        // Hidden until setData runs, so a null detail keeps the whole section out of the layout.
        setVisibility(GONE);

        int itemWidth = GlobalInfoManager.getScreenWidth(getContext()) - DensityUtil.dp2px(getContext(), 120);

        // This single LayoutParams instance is passed for every card and the more card added in
        // setData.
        itemLp = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setData(final DrawDetail detail) {
        if (detail == null) {
            return;
        }
        List<DrawSimilar> list = detail.getSimilar_list();
        if (list != null && list.size() > 0) {
            // The loop stops at index 5 even for longer lists. For example, 8 entries add cards
            // only for indices 0 to 4.
            for (int i = 0; i < list.size() && i < 5; i++) {
                DrawSimilarItemView similarItemView = new DrawSimilarItemView(getContext());
                similarItemView.setData(list.get(i));
                // Children are appended, not replaced, so calling setData twice leaves two sets of
                // cards in the container.
                ll_containter.addView(similarItemView, itemLp);
            }
            // With exactly 5 entries the more card also appears, after all five cards. With 4
            // entries it does not.
            if (list.size() >= 5) {
                DrawSimilarItemMoreView moreItemView = new DrawSimilarItemMoreView(getContext());
                moreItemView.setData(detail);
                ll_containter.addView(moreItemView, itemLp);
            }
        }
        // The link is bound and the section shown even when the list is null or empty, leaving
        // only the upload link visible.
        tv_upload_similar_draw.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SendDrawActivity.class);
                intent.putExtra("url", NetWorkUtil.getSendSimilarDrawUrl(detail.getId()));
                getContext().startActivity(intent);
            }
        });
        setVisibility(VISIBLE);
    }

}
