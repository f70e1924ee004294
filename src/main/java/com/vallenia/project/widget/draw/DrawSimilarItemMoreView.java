/*
 * A trailing tile that, once bound to a DrawDetail, opens DrawSimilarListActivity for that drawing
 * when its text is tapped. init only inflates the layout and finds the text view; setData attaches
 * the click behaviour.
 */
package com.vallenia.project.widget.draw;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.DrawDetail;
import com.vallenia.project.ui.draw.DrawSimilarListActivity;

public class DrawSimilarItemMoreView extends FrameLayout {

    private TextView tv_more_huaga;

    public DrawSimilarItemMoreView(Context context) {
        super(context);
        init(context);
    }

    public DrawSimilarItemMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_draw_similar_item_more, this);

        tv_more_huaga = (TextView) findViewById(R.id.tv_more_huaga);
    }

    /**
     * A null detail returns before the listener is set, so the tile stays inert.
     */
    public void setData(final DrawDetail detail) {
        if (detail == null) return;

        tv_more_huaga.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), DrawSimilarListActivity.class);
                // This screen takes the drawing id under "drawId", unlike DrawHuagaItemMoreView,
                // which sends it as "id". The title goes under "drawTitle" in both.
                intent.putExtra("drawId", detail.getId());
                intent.putExtra("drawTitle", detail.getTitle());
                getContext().startActivity(intent);
            }
        });
    }
}
