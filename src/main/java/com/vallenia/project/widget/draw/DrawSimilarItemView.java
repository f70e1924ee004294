/*
 * Renders one similar-drawing card with a thumbnail, a title, and the author's avatar and
 * nickname, and opens either the user page or the drawing page on tap. init inflates the layout
 * and looks up the child views once. setData then fills those views from a DrawSimilar and binds
 * both click listeners to that item. The thumbnail URL is the item's thumb followed by a size
 * suffix, which is built lazily from the screen width and a fixed height and then kept in fields
 * for later calls.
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
import com.vallenia.project.bean.DrawSimilar;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.util.DensityUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.makeramen.roundedimageview.RoundedImageView;

public class DrawSimilarItemView extends FrameLayout {

    private CardView cv_content;
    private ImageView iv;
    private TextView tv_title;

    private LinearLayout ll_user;
    private RoundedImageView iv_userhead;
    private TextView tv_nickname;

    /**
     * Cached pixel sizes. A value of 0 means not yet computed, which is what the getters below
     * test for.
     */
    private int imageWidth;
    private int imageHeight;
    private String image_url_suffix;

    public DrawSimilarItemView(Context context) {
        super(context);
        init(context);
    }

    public DrawSimilarItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_draw_similar_item, this);
        cv_content = (CardView) findViewById(R.id.cv_content);
        iv = (ImageView) findViewById(R.id.iv);
        tv_title = (TextView) findViewById(R.id.tv_title);

        ll_user = (LinearLayout) findViewById(R.id.ll_user);
        iv_userhead = (RoundedImageView) findViewById(R.id.iv_userhead);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
    }

    /**
     * The width is the screen width minus 136dp converted to pixels. For example, on a 1080px
     * screen where 136dp comes to 408px, it is 672px.
     */
    private int getImageWidth() {
        if (imageWidth == 0) {
            imageWidth = GlobalInfoManager.getScreenWidth(getContext()) - DensityUtil.dp2px(getContext(), 136);
        }
        return imageWidth;
    }

    private int getImageHeight() {
        if (imageHeight == 0) {
            imageHeight = DensityUtil.dp2px(getContext(), 160);
        }
        return imageHeight;
    }

    private String getImageSuffix() {
        if (TextUtils.isEmpty(image_url_suffix)) {
            image_url_suffix = TextUtils.concat("@1e_1c_0o_0l_", String.valueOf(getImageHeight()), "h_",
                    String.valueOf(getImageWidth()), "w.png").toString();
        }
        return image_url_suffix;
    }

    public void setData(final DrawSimilar draw) {
        // A null item returns early, so the card keeps its previous texts, images and listeners.
        if (draw == null) {
            return;
        }
        // The request URL is the thumb and the suffix joined as plain text, so the thumb is sent
        // with the card's pixel size appended.
        ImageLoadUtil.setImageWithWhiteBg(
                TextUtils.concat(draw.getThumb(), getImageSuffix()).toString(), iv);
        tv_title.setText(draw.getTitle());
        ImageLoadUtil.setUserHead(draw.getPortrait(), iv_userhead);
        tv_nickname.setText(draw.getNickname());
        // The listeners capture the draw passed to this call. Calling setData again replaces them
        // with listeners for the new item.
        ll_user.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), UserDetailActivity.class);
                // The user page and the drawing page both receive their identifier under the same
                // "id" extra key.
                intent.putExtra("id", draw.getUserid());
                getContext().startActivity(intent);
            }
        });
        cv_content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), DrawDetailActivity.class);
                intent.putExtra("id", draw.getId());
                getContext().startActivity(intent);
            }
        });
    }

}
