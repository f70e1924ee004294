/*
 * Shows up to three work search results as thumbnail-and-title cells, plus a "more" link to the
 * full work search. The view starts hidden. setData clears the three cells, fills one cell per
 * list item in order and then shows the view. For an empty list it shows a no-result message
 * instead. The key stored by setData is read later by the "more" click handler, while each filled
 * cell gets its own listener that opens the detail screen for that item's id. Thumbnail URLs are
 * the item's thumb plus a suffix that is cached after it is first built.
 */
package com.vallenia.project.widget.search;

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
import com.vallenia.project.bean.SearchResultOpus;
import com.vallenia.project.testbookdetails.OpusDetailActivity2;
import com.vallenia.project.ui.search.SearchOpusActivity;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoadUtil;

import java.util.List;

/**
 * 搜索作品的结果列表
 */

public class SearchResultOpusView extends FrameLayout {

    /**
     * Thumbnail size in pixels; 0 means it is not computed yet, so getImageSize fills it on first
     * use.
     */
    private int imageSize;
    /**
     * URL suffix appended to every thumb URL; built once by getImageSuffix and then reused.
     */
    private String image_url_suffix;
    /**
     * Key from the last setData call with a non-null list; the "more" click handler reads it.
     */
    private String key;

    private TextView tv_more;
    private FrameLayout fl1, fl2, fl3;
    private ImageView iv1, iv2, iv3;
    private TextView tv_content1, tv_content2, tv_content3;
    private TextView tv_no_result;

    public SearchResultOpusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_search_result_opus, this);

        tv_more = (TextView) findViewById(R.id.tv_more);

        fl1 = (FrameLayout) findViewById(R.id.fl1);
        iv1 = (ImageView) findViewById(R.id.iv1);
        tv_content1 = (TextView) findViewById(R.id.tv_content1);

        fl2 = (FrameLayout) findViewById(R.id.fl2);
        iv2 = (ImageView) findViewById(R.id.iv2);
        tv_content2 = (TextView) findViewById(R.id.tv_content2);

        fl3 = (FrameLayout) findViewById(R.id.fl3);
        iv3 = (ImageView) findViewById(R.id.iv3);
        tv_content3 = (TextView) findViewById(R.id.tv_content3);

        // The view stays hidden until setData receives a non-null list.
        setVisibility(View.GONE);

        tv_no_result = (TextView) findViewById(R.id.tv_no_result);

        tv_more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full search opens only after setData has stored a non-empty key.
                if (TextUtils.isEmpty(key)) {
                    return;
                }
                Intent intent = new Intent(getContext(), SearchOpusActivity.class);
                intent.putExtra("key", key);
                getContext().startActivity(intent);
            }
        });
    }

    public void setData(String key, List<SearchResultOpus> list) {
        // A null list hides the whole view and keeps the earlier key, so "more" would still search
        // the previous key.
        if (null == list) {
            setVisibility(View.GONE);
            return;
        }

        this.key = key;

        // All cells are reset first, so a shorter list does not leave cells from an earlier,
        // longer list visible.
        fl1.setVisibility(View.GONE);
        fl2.setVisibility(View.GONE);
        fl3.setVisibility(View.GONE);

        if (list.size() == 0) {
            tv_no_result.setVisibility(View.VISIBLE);
            // The message puts the stored key inside quotes.
            tv_no_result.setText(TextUtils.concat("没有关于 \"", this.key, "\" 的作品"));
            tv_more.setVisibility(View.GONE);
        } else if (list.size() > 0) {
            tv_no_result.setVisibility(View.GONE);
            tv_more.setVisibility(View.VISIBLE);

            // Cells fill in order: one item fills only the first cell, two items fill the first
            // two, three or more fill all three; items past the third are not shown.
            ImageLoadUtil.setImageWithWhiteBg(TextUtils.concat(list.get(0).getThumb(), getImageSuffix()).toString(), iv1);
            tv_content1.setText(list.get(0).getTitle());
            fl1.setVisibility(View.VISIBLE);
            fl1.setOnClickListener(new ItemClickListener(list.get(0).getId()));

            if (list.size() > 1) {
                ImageLoadUtil.setImageWithWhiteBg(TextUtils.concat(list.get(1).getThumb(), getImageSuffix()).toString(), iv2);
                tv_content2.setText(list.get(1).getTitle());
                fl2.setVisibility(View.VISIBLE);
                fl2.setOnClickListener(new ItemClickListener(list.get(1).getId()));

                if (list.size() > 2) {
                    ImageLoadUtil.setImageWithWhiteBg(TextUtils.concat(list.get(2).getThumb(), getImageSuffix()).toString(), iv3);
                    tv_content3.setText(list.get(2).getTitle());
                    fl3.setVisibility(View.VISIBLE);
                    fl3.setOnClickListener(new ItemClickListener(list.get(2).getId()));
                }
            }
        }

        setVisibility(View.VISIBLE);
    }

    /**
     * 图片尺寸
     */
    private int getImageSize() {
        // Converts 48dp to pixels once per view; the same value is used for both height and width
        // in the suffix.
        if (imageSize == 0) {
            imageSize = DensityUtil.dp2px(getContext(), 48);
        }
        return imageSize;
    }

    private String getImageSuffix() {
        if (TextUtils.isEmpty(image_url_suffix)) {
            // Uses the same size twice; for example, a size of 144 gives
            // "@1e_1c_0o_0l_144h_144w.png". Once set, the suffix is not rebuilt.
            image_url_suffix = TextUtils.concat("@1e_1c_0o_0l_", String.valueOf(getImageSize()), "h_", String.valueOf(getImageSize()), "w.png").toString();
        }
        return image_url_suffix;
    }

    /**
     * Holds one item's id and passes it as the "id" extra when it opens the detail screen.
     */
    class ItemClickListener implements OnClickListener {

        private String id;

        public ItemClickListener(String id) {
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getContext(), OpusDetailActivity2.class);
            intent.putExtra("id", id);
            getContext().startActivity(intent);
        }
    }
}
