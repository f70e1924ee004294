/*
 * Fills a header card for a work from an OpusDetail: a thumbnail that opens a full-screen preview
 * when tapped, a category line, a prefixed publish-time line and a single line of counters. The
 * view starts hidden in init and is made visible only at the end of setData, so a null detail
 * leaves it hidden. The counter line is built from up to four string counts, skipping any that are
 * empty or "0" and trimming the trailing separator.
 */
package com.vallenia.project.widget.opus;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.OpusDetail;
import com.vallenia.project.ui.common.ImagePreviewActivity;
import com.vallenia.project.util.ImageLoadUtil;

public class OpusTopView extends FrameLayout {
    private ImageView iv_top;
    private TextView tv_category;
    private TextView tv_create_time;
    private TextView tv_num;

    public OpusTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_opus_top, this);
        this.iv_top = (ImageView) findViewById(R.id.iv_top);
        this.tv_category = (TextView) findViewById(R.id.tv_category);
        this.tv_create_time = (TextView) findViewById(R.id.tv_create_time);
        this.tv_num = (TextView) findViewById(R.id.tv_num);
        // Hidden until setData has filled the views.
        setVisibility(View.GONE);
    }

    public void setData(final OpusDetail detail) {
        if (detail == null) {
            return;
        }
        ImageLoadUtil.setOpusImage(detail.getThumb(), this.iv_top);
        // The listener captures this detail, so each call to setData replaces the tap target with
        // the latest thumbnail URL, passed to the preview under the "imageUrl" extra.
        this.iv_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OpusTopView.this.getContext(), ImagePreviewActivity.class);
                intent.putExtra("imageUrl", detail.getThumb());
                OpusTopView.this.getContext().startActivity(intent);
            }
        });
        this.tv_category.setText(detail.getFication());
        this.tv_create_time.setText(TextUtils.concat("发布于 ", detail.getInputtime()));
        // Only counts that are neither empty nor exactly "0" are added, each followed by its label
        // and a " / " separator except the last kind, which has no separator.
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(detail.getZambia()) && !TextUtils.equals(detail.getZambia(), "0")) {
            builder.append(detail.getZambia());
            builder.append(" 点赞 / ");
        }
        if (!TextUtils.isEmpty(detail.getCollection()) && !TextUtils.equals(detail.getCollection(), "0")) {
            builder.append(detail.getCollection());
            builder.append(" 收藏 / ");
        }
        if (!TextUtils.isEmpty(detail.getComment()) && !TextUtils.equals(detail.getComment(), "0")) {
            builder.append(detail.getComment());
            builder.append(" 评论 / ");
        }
        if (!TextUtils.isEmpty(detail.getExamine()) && !TextUtils.equals(detail.getExamine(), "0")) {
            builder.append(detail.getExamine());
            builder.append(" 浏览");
        }
        // An empty builder clears the line instead of showing a leftover separator.
        if (builder.length() == 0 || builder.length() <= 2) {
            this.tv_num.setText("");
        } else {
            // A trailing space means the last count added still carries its separator; deleting
            // the two characters before the final space removes " /", so "12 点赞 / 3 评论 / " becomes
            // "12 点赞 / 3 评论 ".
            if (builder.charAt(builder.length() - 1) == ' ') {
                builder.delete(builder.length() - 3, builder.length() - 1);
            }
            this.tv_num.setText(builder.toString());
        }
        // Shown only after every view has been filled from a non-null detail.
        setVisibility(View.VISIBLE);
    }
}
