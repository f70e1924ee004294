/*
 * Shows a profile section with up to four work thumbnails in two rows of two, filled from a
 * UserDetails2 copy list, plus a "more" link to the user's full list of works. init inflates the
 * layout, caches the views and hides the whole view until setData finds at least one item. setData
 * resets the optional slots, then calls initData for each item, which shows that thumbnail and its
 * row and makes a tap open the work's detail screen with its id.
 */
package com.vallenia.project.testuser;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.testbookdetails.OpusDetailActivity2;
import com.vallenia.project.testpersonalcenter.UserOpusListActivity2;
import com.vallenia.project.util.ImageLoadUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class UserOpusView2 extends FrameLayout {
    private RoundedImageView iv1;
    private RoundedImageView iv2;
    private RoundedImageView iv3;
    private RoundedImageView iv4;

    private TextView tv_more;
    private LinearLayout ll_content;
    private LinearLayout layout1;
    private LinearLayout layout2;

    public UserOpusView2(Context context) {
        super(context);
        init(context);
    }

    public UserOpusView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(final Context context) {
        inflate(context, R.layout.layout_user_opus2, this);

        iv1 = (RoundedImageView) findViewById(R.id.iv1);
        iv2 = (RoundedImageView) findViewById(R.id.iv2);
        iv3 = (RoundedImageView) findViewById(R.id.iv3);
        iv4 = (RoundedImageView) findViewById(R.id.iv4);

        tv_more = (TextView) findViewById(R.id.tv_more);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);

        layout1 = (LinearLayout) findViewById(R.id.layout1);
        layout2 = (LinearLayout) findViewById(R.id.layout2);
        setVisibility(View.GONE);
    }

    public void setData(final UserDetails2 details) {

        // getCopys_list() must be non-null. Items 0–1 go into layout1 and items 2–3 into layout2.
        // With three items, for example, both rows show and iv4 is hidden.
        List<UserDetails2.CopysListBean> opus = details.getCopys_list();
        int opusNum = opus.size();
        if (opusNum > 0) {
            ll_content.setVisibility(View.VISIBLE);
            tv_more.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), UserOpusListActivity2.class);
                    intent.putExtra("userid", details.getUserid());
                    intent.putExtra("username", details.getNickname());
                    getContext().startActivity(intent);
                }
            });

            // Reset before filling: iv2 and iv4 become INVISIBLE so a half-filled row keeps its
            // spacing, and the second row is removed until an item reaches it.
            iv2.setVisibility(INVISIBLE);
            iv4.setVisibility(INVISIBLE);
            layout2.setVisibility(GONE);
            // Item 0 exists here because opusNum > 0.
            initData(opus.get(0), iv1, layout1);

            if (opusNum > 1) {
                initData(opus.get(1), iv2, layout1);
                if (opusNum > 2) {
                    initData(opus.get(2), iv3, layout2);
                    if (opusNum > 3) {
                        initData(opus.get(3), iv4, layout2);
                    }
                }
            }
            setVisibility(VISIBLE);
        } else {
            // An empty list hides only the content; the outer view keeps its current visibility.
            ll_content.setVisibility(GONE);
        }
    }
    /**
     * Shows the given row and thumbnail, makes a tap on the thumbnail open OpusDetailActivity2
     * with the item's id, and loads the item's thumb into it through ImageLoadUtil.
     */
    private void initData(final UserDetails2.CopysListBean copysListBean, RoundedImageView copyThumbs, LinearLayout layout){
        layout.setVisibility(VISIBLE);
        copyThumbs.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), OpusDetailActivity2.class);
                intent.putExtra("id", copysListBean.getId());
                getContext().startActivity(intent);
            }
        });
        copyThumbs.setVisibility(VISIBLE);

        ImageLoadUtil.setImageWithWhiteBg(copysListBean.getThumb(), copyThumbs);
    }
}
