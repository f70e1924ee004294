/*
 * Shows five fixed work slots, each with an image, a title, a view count and a click target.
 * setData fills the slots only when the list holds at least five entries, using indices 0 to 4 and
 * ignoring the rest. After one successful fill, setSuccess makes later calls return at once. Each
 * slot gets its own CvListener holding that entry's id, which opens OpusDetailActivity2.
 */
package com.vallenia.project.test;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.testbookdetails.OpusDetailActivity2;
import com.vallenia.project.util.ImageLoadUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class WeekWorksView extends FrameLayout {
    private Context context;
    private RoundedImageView backgroundIv;
    private RoundedImageView backgroundIv2;
    private RoundedImageView backgroundIv3;
    private RoundedImageView backgroundIv4;
    private RoundedImageView backgroundIv5;
    private TextView starTv;
    private TextView starTv2;
    private TextView starTv3;
    private TextView starTv4;
    private TextView starTv5;
    private TextView examineTv;
    private TextView examineTv2;
    private TextView examineTv3;
    private TextView examineTv4;
    private TextView examineTv5;
    private LinearLayout lv_content;
    private LinearLayout lv_content2;
    private LinearLayout lv_content3;
    private LinearLayout lv_content4;
    private LinearLayout lv_content5;

    /**
     * The context is stored before init() because CvListener later starts activities with it.
     */
    public WeekWorksView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_weekworks_view, this);
        initView();
    }

    /**
     * The lv_content fields are bound to the cv_content ids in the layout.
     */
    private void initView() {
        backgroundIv = findViewById(R.id.background_iv);
        backgroundIv2 = findViewById(R.id.background_iv2);
        backgroundIv3 = findViewById(R.id.background_iv3);
        backgroundIv4 = findViewById(R.id.background_iv4);
        backgroundIv5 = findViewById(R.id.background_iv5);

        starTv = findViewById(R.id.star_tv);
        starTv2 = findViewById(R.id.star_tv2);
        starTv3 = findViewById(R.id.star_tv3);
        starTv4 = findViewById(R.id.star_tv4);
        starTv5 = findViewById(R.id.star_tv5);

        examineTv = findViewById(R.id.examine_tv);
        examineTv2 = findViewById(R.id.examine_tv2);
        examineTv3 = findViewById(R.id.examine_tv3);
        examineTv4 = findViewById(R.id.examine_tv4);
        examineTv5 = findViewById(R.id.examine_tv5);
        lv_content = findViewById(R.id.cv_content);
        lv_content2 = findViewById(R.id.cv_content2);
        lv_content3 = findViewById(R.id.cv_content3);
        lv_content4 = findViewById(R.id.cv_content4);
        lv_content5 = findViewById(R.id.cv_content5);
    }

    private boolean setSuccess = false;

    /**
     * A list of four or fewer entries, or null, changes nothing and leaves setSuccess false, so a
     * later call with five or more can still fill the view. For a list of seven, entries 5 and 6
     * are never read.
     */
    public void setData(List<WeekWorksBean> list) {
        if (setSuccess) return;
        if (list != null && list.size() >= 5) {
            ImageLoadUtil.setImageWithWhiteBg(list.get(0).getThumb(), backgroundIv);
            ImageLoadUtil.setImageWithWhiteBg(list.get(1).getThumb(), backgroundIv2);
            ImageLoadUtil.setImageWithWhiteBg(list.get(2).getThumb(), backgroundIv3);
            ImageLoadUtil.setImageWithWhiteBg(list.get(3).getThumb(), backgroundIv4);
            ImageLoadUtil.setImageWithWhiteBg(list.get(4).getThumb(), backgroundIv5);
            starTv.setText(list.get(0).getTitle());
            starTv2.setText(list.get(1).getTitle());
            starTv3.setText(list.get(2).getTitle());
            starTv4.setText(list.get(3).getTitle());
            starTv5.setText(list.get(4).getTitle());
            examineTv.setText(list.get(0).getExamine());
            examineTv2.setText(list.get(1).getExamine());
            examineTv3.setText(list.get(2).getExamine());
            examineTv4.setText(list.get(3).getExamine());
            examineTv5.setText(list.get(4).getExamine());

            // Every slot gets its own listener instance, so each tap opens the detail screen for
            // that slot's own id.
            lv_content.setOnClickListener(new CvListener(list.get(0).getId()));
            lv_content2.setOnClickListener(new CvListener(list.get(1).getId()));
            lv_content3.setOnClickListener(new CvListener(list.get(2).getId()));
            lv_content4.setOnClickListener(new CvListener(list.get(3).getId()));
            lv_content5.setOnClickListener(new CvListener(list.get(4).getId()));
            // The view is only ever set to visible here, never hidden. Its starting visibility
            // comes from the inflated layout.
            setVisibility(VISIBLE);
            setSuccess = true;
        }
    }

    /**
     * An inner class rather than a static one, because onClick needs the outer view's stored
     * context.
     */
    class CvListener implements OnClickListener {
        private String id;

        CvListener(String id) {
            this.id = id;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, OpusDetailActivity2.class);
            intent.putExtra("id", id);
            context.startActivity(intent);
        }
    }

}
