/*
 * Shows up to three search results for a key in fixed slots, each with a thumbnail, title and
 * introduction, plus a "more" link. setData fills the slots from the list, hides any slot with no
 * result and shows a no-result message for an empty list. The view stays hidden until setData gets
 * a non-null list. Tapping a slot starts DrawDetailActivity with that result's id, and tapping
 * "more" starts SearchDrawActivity with the key.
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
import com.vallenia.project.bean.SearchResultDraw;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.ui.search.SearchDrawActivity;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoadUtil;

import java.util.List;

public class SearchResultDrawView extends FrameLayout {

    private TextView tv_more;
    private TextView tv_no_result;

    private FrameLayout fl1;
    private ImageView iv1;
    private TextView tv_title1;
    private TextView tv_intro1;

    private FrameLayout fl2;
    private ImageView iv2;
    private TextView tv_title2;
    private TextView tv_intro2;

    private FrameLayout fl3;
    private ImageView iv3;
    private TextView tv_title3;
    private TextView tv_intro3;

    /**
     * Set by each non-null setData call and read by the "more" link; until then it is null and the
     * link does nothing.
     */
    private String key;
    /**
     * Both caches are filled on first use; an empty suffix or a zero size means not yet computed.
     */
    private String image_url_suffix;

    private int imageSize;

    public SearchResultDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_search_result_draw, this);
        tv_more = findViewById(R.id.tv_more);
        fl1 = findViewById(R.id.fl1);
        iv1 = findViewById(R.id.iv1);
        tv_title1 = findViewById(R.id.tv_title1);
        tv_intro1 = findViewById(R.id.tv_intro1);
        fl2 = findViewById(R.id.fl2);
        iv2 = findViewById(R.id.iv2);
        tv_title2 = findViewById(R.id.tv_title2);
        tv_intro2 = findViewById(R.id.tv_intro2);
        fl3 = findViewById(R.id.fl3);
        iv3 = findViewById(R.id.iv3);
        tv_title3 = findViewById(R.id.tv_title3);
        tv_intro3 = findViewById(R.id.tv_intro3);
        tv_no_result = findViewById(R.id.tv_no_result);
        tv_more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(key)) return;
                Intent intent = new Intent(getContext(), SearchDrawActivity.class);
                intent.putExtra("key", key);
                getContext().startActivity(intent);
            }
        });
        setVisibility(GONE);
    }

    public void setData(String key, List<SearchResultDraw> list) {
        // A null list hides the view and leaves the previous key and slots untouched.
        if (list == null) {
            setVisibility(GONE);
            return;
        }
        this.key = key;
        // All slots are hidden first so a shorter result list does not leave earlier results
        // showing; for example, three results followed by one show only the first slot.
        fl1.setVisibility(GONE);
        fl2.setVisibility(GONE);
        fl3.setVisibility(GONE);
        if (list.size() == 0) {
            tv_no_result.setVisibility(VISIBLE);
            // The message embeds the key in quotes, and "more" is hidden because there is nothing
            // further to open.
            tv_no_result.setText(TextUtils.concat("没有关于 \"", this.key, "\" 的画谱"));
            tv_more.setVisibility(GONE);
        } else if (list.size() > 0) {
            tv_no_result.setVisibility(GONE);
            tv_more.setVisibility(VISIBLE);
            ImageLoadUtil.setImageWithWhiteBg(
                    TextUtils.concat(list.get(0).getThumb(), getImageSuffix()).toString(), iv1);
            tv_title1.setText(list.get(0).getTitle());
            tv_intro1.setText(list.get(0).getIntroduce());
            fl1.setVisibility(VISIBLE);
            // Each bind sets a new listener carrying this result's id, replacing the one from an
            // earlier call.
            fl1.setOnClickListener(new ItemClickListener(list.get(0).getId()));

            // A later slot is filled only when the list reaches it, and results past the third are
            // not shown.
            if (list.size() > 1) {
                ImageLoadUtil.setImageWithWhiteBg(
                        TextUtils.concat(list.get(1).getThumb(), getImageSuffix()).toString(), iv2);
                tv_title2.setText(list.get(1).getTitle());
                tv_intro2.setText(list.get(1).getIntroduce());
                fl2.setVisibility(VISIBLE);
                fl2.setOnClickListener(new ItemClickListener(list.get(1).getId()));

                if (list.size() > 2) {
                    ImageLoadUtil.setImageWithWhiteBg(
                            TextUtils.concat(list.get(2).getThumb(), getImageSuffix()).toString(), iv3);
                    tv_title3.setText(list.get(2).getTitle());
                    tv_intro3.setText(list.get(2).getIntroduce());
                    fl3.setVisibility(VISIBLE);
                    fl3.setOnClickListener(new ItemClickListener(list.get(2).getId()));
                }
            }
        }
        setVisibility(VISIBLE);
    }

    /**
     * Holds the id captured at bind time, so each slot opens its own result.
     */
    class ItemClickListener implements OnClickListener {
        private String id;

        public ItemClickListener(String id) {
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getContext(), DrawDetailActivity.class);
            intent.putExtra("id", id);
            getContext().startActivity(intent);
        }
    }

    /**
     * dp2px runs once; its result is reused for both dimensions of every thumbnail.
     */
    private int getImageSize() {
        if (imageSize == 0) {
            imageSize = DensityUtil.dp2px(getContext(), 48.0F);
        }
        return imageSize;
    }

    private String getImageSuffix() {
        // Built once with the size inserted for both height and width; with a size of 144 the
        // suffix ends in "144h_144w.png", and it is appended to each thumb URL.
        if (TextUtils.isEmpty(image_url_suffix)) {
            image_url_suffix = TextUtils.concat("@1e_1c_0o_0l_",
                    String.valueOf(getImageSize()), "h_",
                    String.valueOf(getImageSize()), "w.png").toString();
        }
        return image_url_suffix;
    }
}
