/*
 * The closing page of a step preview. Its send button opens SendOpusActivity with a URL built from
 * the category and drawing ids given to setData.
 */
package com.vallenia.project.widget.draw;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.vallenia.project.R;
import com.vallenia.project.ui.opus.SendOpusActivity;
import com.vallenia.project.util.NetWorkUtil;

public class DrawStepPreviewLastPageView extends FrameLayout {

    public DrawStepPreviewLastPageView(Context context) {
        super(context);
        init(context);
    }

    public DrawStepPreviewLastPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_draw_step_preview_last_page, this);
    }

    public void setData(final String categoryId, final String drawId) {
        // If either id is null or empty, setData attaches no listener, so the send button keeps
        // whatever behaviour it already had.
        if (TextUtils.isEmpty(categoryId) || TextUtils.isEmpty(drawId)) {
            return;
        }
        findViewById(R.id.iv_send).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SendOpusActivity.class);
                intent.putExtra("url", NetWorkUtil.getSendDrawOpusUrl(categoryId, drawId));
                getContext().startActivity(intent);
            }
        });
    }

}
