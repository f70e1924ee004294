/*
 * A tile that, once bound to a DrawDetail, opens a fuller list of Huaga items when its text is
 * tapped. The parent view adds it after the item tiles. The layout is inflated once in init, and
 * setData only attaches the click behaviour, so the tile shows the same fixed layout whatever it
 * is bound to.
 */
package com.vallenia.project.widget.draw;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.DrawDetail;
import com.vallenia.project.ui.draw.DrawHuagaListActivity;
import com.vallenia.project.ui.huaga.HuagaListActivity;

public class DrawHuagaItemMoreView extends FrameLayout {

    private TextView tv_more_huaga;

    public DrawHuagaItemMoreView(Context context) {
        super(context);
        init(context);
    }

    public DrawHuagaItemMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_draw_huaga_item_more, this);

        tv_more_huaga = (TextView) findViewById(R.id.tv_more_huaga);
    }

    /**
     * A null detail returns before any listener is set, so tapping the text does nothing.
     * Otherwise the listener keeps this detail and reads its id and title only at click time.
     */
    public void setData(final DrawDetail detail) {
        if (detail == null) return;

        tv_more_huaga.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // An id equal to "-000001" opens the general HuagaListActivity with no extras. Any
                // other id opens DrawHuagaListActivity with "id" and "drawTitle" extras taken from
                // the detail.
                if (TextUtils.equals(detail.getId(), "-000001")) {
                    Intent i = new Intent(getContext(), HuagaListActivity.class);
                    getContext().startActivity(i);
                } else {
                    Intent i = new Intent(getContext(), DrawHuagaListActivity.class);
                    i.putExtra("id", detail.getId());
                    i.putExtra("drawTitle", detail.getTitle());
                    getContext().startActivity(i);
                }

            }
        });
    }
}
