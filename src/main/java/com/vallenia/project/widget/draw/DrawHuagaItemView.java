/*
 * A card that shows one Huaga: a thumbnail, its name, a number, and the owner's avatar, nickname
 * and an optional badge. It also gives two tap targets. setData fills every child view found in
 * init and builds the thumbnail URL from cached pixel sizes through getImageSuffix, which in turn
 * calls the width and height getters. Tapping the user row opens that user's detail page. Tapping
 * the card opens the Huaga detail page with the whole object passed along.
 */
package com.vallenia.project.widget.draw;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.Huaga;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.test.HuagaDetailActivity2;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.makeramen.roundedimageview.RoundedImageView;

public class DrawHuagaItemView extends FrameLayout {

    private CardView cv_content;
    private ImageView iv;
    private TextView tv_title;
    private TextView tv_draw_num;
    private LinearLayout ll_user;
    private RoundedImageView iv_userhead;
    private TextView tv_nickname;
    private ImageView iv_v;

    public DrawHuagaItemView(Context context) {
        super(context);
        init(context);
    }

    public DrawHuagaItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_draw_huaga_item, this);

        cv_content = (CardView) findViewById(R.id.cv_content);
        iv = (ImageView) findViewById(R.id.iv);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_draw_num = (TextView) findViewById(R.id.tv_draw_num);
        ll_user = (LinearLayout) findViewById(R.id.ll_user);
        iv_userhead = (RoundedImageView) findViewById(R.id.iv_userhead);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        iv_v = (ImageView) findViewById(R.id.iv_v);

    }

    /**
     * A value of 0 means not computed yet, so the field is filled lazily on the first call.
     */
    private int imageWidth;

    private int getImageWidth() {
        if (imageWidth == 0) {
            // Half of the screen width after taking off 80dp. On a 1080-pixel screen where
            // dp2px(80) is 240, the width is (1080 - 240) / 2 = 420.
            imageWidth = (GlobalInfoManager.getScreenWidth(getContext()) - DensityUtil.dp2px(getContext(), 80)) / 2;
        }
        return imageWidth;
    }

    private int imageHeight;

    private int getImageHeight() {
        if (imageHeight == 0) {
            // If dp2px(120) is 360, this height stays 360 for the life of the view.
            imageHeight = DensityUtil.dp2px(getContext(), 120);
        }
        return imageHeight;
    }

    private String image_url_suffix;

    private String getImageSuffix() {
        if (TextUtils.isEmpty(image_url_suffix)) {
            image_url_suffix = TextUtils.concat("@1e_1c_0o_0l_", String.valueOf(getImageHeight()), "h_", String.valueOf(getImageWidth()), "w.png").toString();
        }
        return image_url_suffix;
    }

    /**
     * A null Huaga leaves the card untouched, with no listeners. Each call overwrites the texts,
     * images, badge and both listeners, so a recycled card shows only the latest item.
     */
    public void setData(final Huaga hg) {
        if (hg == null) return;

        ImageLoadUtil.setImageWithWhiteBg(TextUtils.concat(hg.getThumb(), getImageSuffix()).toString(), iv);
        tv_title.setText(hg.getName());
        tv_draw_num.setText(hg.getNumber());
        ImageLoadUtil.setUserHead(hg.getPortrait(), iv_userhead);
        tv_nickname.setText(hg.getNickname());
        // The badge is driven by the iscard string. "3" shows the personal member icon and "4"
        // shows the mechanism member icon. Any other value, including null, hides the badge with
        // GONE so it takes no space.
        if (TextUtils.equals(hg.getIscard(), "3")) {
            iv_v.setImageResource(R.mipmap.ic_personal_member);
            iv_v.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(hg.getIscard(), "4")) {
            iv_v.setImageResource(R.mipmap.ic_mechanism_member);
            iv_v.setVisibility(View.VISIBLE);
        } else {
            iv_v.setVisibility(View.GONE);
        }

        // The listener keeps hg, so the user id is read when the row is tapped, not when setData
        // runs.
        ll_user.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getContext(), UserDetailActivity.class);
                i.putExtra("id", hg.getUserid());
                getContext().startActivity(i);
            }
        });

        cv_content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(getContext(), HuagaDetailActivity2.class);
                // The Huaga object goes under the "hg" key. For this putExtra overload to compile,
                // Huaga must be Parcelable or Serializable.
                i.putExtra("hg", hg);
                getContext().startActivity(i);
            }
        });
    }
}
