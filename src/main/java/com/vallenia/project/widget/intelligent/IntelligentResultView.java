/*
 * Displays one result card: a title built from the result's first one or two key names, a count
 * line, and a row of up to three thumbnails. setData stores an IntelligentResult and a type, and
 * the click handler on the content area later reads them to open IntelligentListActivity. The
 * thumbnail edge and the URL suffix that carries it are computed once from the screen width and
 * reused for every image.
 */
package com.vallenia.project.widget.intelligent;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.IntelligentResult;
import com.vallenia.project.bean.IntelligentResultContent;
import com.vallenia.project.bean.IntelligentResultKey;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.intelligent.IntelligentListActivity;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoadUtil;

public class IntelligentResultView extends FrameLayout {
    private TextView tv_name, tv_num;
    private ImageView iv1, iv2, iv3;
    private IntelligentResult result;
    private int type;
    private String image_url_suffix;
    private int imageSize;

    public IntelligentResultView(Context context) {
        super(context);
        init(context);
    }

    public IntelligentResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_intelligent_result, this);
        tv_name = findViewById(R.id.tv_name);
        tv_num = findViewById(R.id.tv_num);
        iv1 = findViewById(R.id.iv1);
        iv2 = findViewById(R.id.iv2);
        iv3 = findViewById(R.id.iv3);
        LinearLayout ll_content = findViewById(R.id.ll_content);

        setImageParams();

        ll_content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the first setData have no result or keys to pass, so they are
                // ignored.
                if (result == null) {
                    return;
                }

                Intent i = new Intent(getContext(), IntelligentListActivity.class);
                i.putExtra("type", type);
                // The name extra is the title as currently displayed, which is whatever setData
                // last wrote into tv_name.
                i.putExtra("name", tv_name.getText().toString());
                i.putExtra("keys", result.getKeys());
                getContext().startActivity(i);
            }
        });
    }

    private void setImageParams() {

        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(getImageSize(), getImageSize());
        iv1.setLayoutParams(lp1);

        // iv2 and iv3 share this one params object, so both get the same size and the left gap of
        // dp2px(8); iv1 has its own params with no margin.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getImageSize(), getImageSize());
        lp.setMargins(DensityUtil.dp2px(getContext(), 8), 0, 0, 0);
        iv2.setLayoutParams(lp);
        iv3.setLayoutParams(lp);
    }

    private int getImageSize() {
        // Computed once and cached: a third of the screen width left after subtracting dp2px(48).
        // Width 1080 with dp2px(48) returning 144 gives (1080 - 144) / 3 = 312. A result of 0 is
        // not cached and is recomputed on the next call.
        if (imageSize == 0) {
            imageSize = (GlobalInfoManager.getScreenWidth(getContext()) - DensityUtil.dp2px(getContext(), 48)) / 3;
        }
        return imageSize;
    }

    private String getImageSuffix() {
        // The cached image size fills both slots, so with size 312 the suffix ends in
        // 312h_312w.png. Each thumbnail URL is the content's thumb string with this suffix
        // appended.
        if (TextUtils.isEmpty(image_url_suffix)) {
            image_url_suffix = TextUtils.concat("@1e_1c_0o_0l_", String.valueOf(getImageSize()), "h_", String.valueOf(getImageSize()), "w.png").toString();
        }
        return image_url_suffix;
    }

    public void setData(IntelligentResult item, int type) {
        result = item;
        this.type = type;

        // With zero keys the previous title stays in place; with three or more, only the first two
        // are joined with a plus sign.
        if (result.getKey().size() == 1) {
            tv_name.setText(result.getKey().get(0).getName());
        } else if (result.getKey().size() >= 2) {
            tv_name.setText(TextUtils.concat(result.getKey().get(0).getName(), "+", result.getKey().get(1).getName()));
        }
        tv_num.setText(TextUtils.concat("共", result.getCount(), "篇画谱"));

        // Thumbnails load in order into iv1, iv2 and iv3 for at most the first three content
        // items; image views past the content count are not reloaded.
        if (result.getContent().size() > 0) {
            ImageLoadUtil.setImageWithWhiteBg(TextUtils.concat(result.getContent().get(0).getThumb(), getImageSuffix()).toString(), iv1);
            if (result.getContent().size() > 1) {
                ImageLoadUtil.setImageWithWhiteBg(TextUtils.concat(result.getContent().get(1).getThumb(), getImageSuffix()).toString(), iv2);
                if (result.getContent().size() > 2) {
                    ImageLoadUtil.setImageWithWhiteBg(TextUtils.concat(result.getContent().get(2).getThumb(), getImageSuffix()).toString(), iv3);
                }
            }
        }
    }
}
