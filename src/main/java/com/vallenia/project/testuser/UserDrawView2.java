/*
 * Shows a profile section with up to three drawing cards filled from a UserDetails2 paint list,
 * plus a "more" link to the user's full drawing list. init inflates the layout, caches every child
 * view and hides the whole view. setData then fills the cards through initData and makes the view
 * visible only when the list has at least one item. Each card opens the drawing's detail screen
 * with its id, and the "more" link opens the user's drawing list with the user id and nickname.
 */
package com.vallenia.project.testuser;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.testpersonalcenter.UserDrawListActivity2;
import com.vallenia.project.util.ImageLoadUtil;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class UserDrawView2 extends FrameLayout {
    private TextView tv_more;
    /**
     * Views come in three numbered sets, one per card slot; set n is filled together by initData
     * from list item n-1.
     */
    private RelativeLayout layout1;
    private RelativeLayout layout2;
    private RelativeLayout layout3;
    private RoundedImageView iv1;
    private RoundedImageView iv2;
    private RoundedImageView iv3;
    private ImageView isvideo_iv1;
    private ImageView isvideo_iv2;
    private ImageView isvideo_iv3;
    private ImageView lv_original1;
    private ImageView lv_original2;
    private ImageView lv_original3;
    private TextView tv_title1;
    private TextView tv_title2;
    private TextView tv_title3;
    private LinearLayout ll_content;

    public UserDrawView2(Context context) {
        super(context);
        init(context);
    }

    public UserDrawView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(final Context context) {
        View.inflate(context, R.layout.layout_user_draw2, this);
        tv_more = (TextView) findViewById(R.id.tv_more);
        layout1 = (RelativeLayout) findViewById(R.id.layout_huaga1);
        layout2 = (RelativeLayout) findViewById(R.id.layout_huaga2);
        layout3 = (RelativeLayout) findViewById(R.id.layout_huaga3);

        iv1 = (RoundedImageView) findViewById(R.id.iv1);
        iv2 = (RoundedImageView) findViewById(R.id.iv2);
        iv3 = (RoundedImageView) findViewById(R.id.iv3);

        isvideo_iv1 = (ImageView) findViewById(R.id.isvideo_iv1);
        isvideo_iv2 = (ImageView) findViewById(R.id.isvideo_iv2);
        isvideo_iv3 = (ImageView) findViewById(R.id.isvideo_iv3);

        lv_original1 = (ImageView) findViewById(R.id.lv_original1);
        lv_original2 = (ImageView) findViewById(R.id.lv_original2);
        lv_original3 = (ImageView) findViewById(R.id.lv_original3);

        tv_title1 = (TextView) findViewById(R.id.tv_title1);
        tv_title2 = (TextView) findViewById(R.id.tv_title2);
        tv_title3 = (TextView) findViewById(R.id.tv_title3);

        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        // The view stays hidden until setData finds at least one item; a call with an empty list
        // leaves this state untouched.
        setVisibility(View.GONE);
    }

    /**
     * getPaint_list() must be non-null. Only the first three items are shown. With two items, for
     * example, layout1 and layout2 are filled and layout3 is hidden.
     */
    public void setData(final UserDetails2 detail) {
        List<UserDetails2.PaintListBean> paint_list = detail.getPaint_list();
        int len = paint_list.size();
        if (len > 0) {
            ll_content.setVisibility(VISIBLE);
            // The listener is replaced on each setData call, so a tap uses the details passed most
            // recently.
            tv_more.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), UserDrawListActivity2.class);
                    intent.putExtra("userid", detail.getUserid());
                    intent.putExtra("username", detail.getNickname());
                    getContext().startActivity(intent);
                }
            });

            // Unused slots are made INVISIBLE rather than GONE, so they keep their space in the
            // row; a later call with more items shows them again through initData.
            initData( paint_list.get(0), layout1, iv1, isvideo_iv1, lv_original1, tv_title1);
            if (len > 1) {
                initData( paint_list.get(1), layout2, iv2, isvideo_iv2, lv_original2, tv_title2);
                if (len > 2) {
                    initData( paint_list.get(2), layout3, iv3, isvideo_iv3, lv_original3, tv_title3);
                } else {
                    layout3.setVisibility(INVISIBLE);
                }
            } else {
                layout2.setVisibility(INVISIBLE);
                layout3.setVisibility(INVISIBLE);
            }
            setVisibility(VISIBLE);
        } else {
            // With no items only the inner content is hidden; the outer view keeps whatever
            // visibility it had, so after an earlier non-empty call it stays visible.
            ll_content.setVisibility(GONE);
        }
    }
    /**
     * Fills one card slot from one list item: shows the slot, makes a tap open the detail screen
     * with the item's id, sets the two badge icons from the item's flags, loads the thumbnail and
     * sets the title.
     */
    public void initData(final UserDetails2.PaintListBean paintListBean, RelativeLayout layout, RoundedImageView iv, ImageView isvideo_iv, ImageView lv_original, TextView tv_title){
        layout.setVisibility(VISIBLE);
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), DrawDetailActivity.class);
                intent.putExtra("id", paintListBean.getId());
                getContext().startActivity(intent);
            }
        });
        // Only the exact string "0" hides this badge; any other value, null included, shows it,
        // because TextUtils.equals treats null as unequal to "0".
        if (TextUtils.equals(paintListBean.getIssell(), "0")){
            lv_original.setVisibility(GONE);
        }else {
            lv_original.setVisibility(VISIBLE);
        }
        if (paintListBean.isIsvideo()){
            isvideo_iv.setVisibility(VISIBLE);
        }else {
            isvideo_iv.setVisibility(GONE);
        }

        ImageLoadUtil.setImageWithWhiteBg(paintListBean.getThumb(), iv);
        // The title is wrapped in book-title brackets, so a title Sunset shows as 《Sunset》 and a
        // null title as 《null》.
        tv_title.setText("《"+paintListBean.getTitle()+"》");
    }
}
