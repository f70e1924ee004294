/*
 * Card for one favourite. It inflates its layout into itself. setData fills the cover image, name
 * and major text. It also makes a click on the card open AfavoriteDetailsActivity, with the bean's
 * id and name as the id and title extras.
 */
package com.vallenia.project.test;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.AfavoriteBean;
import com.vallenia.project.util.ImageLoadUtil;
import com.makeramen.roundedimageview.RoundedImageView;

public class AfavoriteItemView extends FrameLayout {
    private Context context;
    private RoundedImageView backgroundIv;
    private TextView nickNameTv;
    private TextView categoryTv;
    private CardView cv_content;

    public AfavoriteItemView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Inflating with this view as root attaches the layout's children to the frame, so the
     * findViewById calls below look inside it.
     */
    private void init() {

        LayoutInflater.from(context).inflate(R.layout.layout_afavorite_item, this);
        backgroundIv = (RoundedImageView) findViewById(R.id.background_iv);
        nickNameTv = (TextView) findViewById(R.id.nickname_tv);
        categoryTv = (TextView) findViewById(R.id.category_tv);
        cv_content = (CardView) findViewById(R.id.cv_content);

    }

    public void setData(final AfavoriteBean afavoriteBean) {

        // A null bean leaves the views and any earlier click listener unchanged.
        if (afavoriteBean == null)
            return;
        ImageLoadUtil.setImageWithWhiteBg(afavoriteBean.getCover(), backgroundIv);
        nickNameTv.setText(afavoriteBean.getName());
        categoryTv.setText(afavoriteBean.getMajor());
        // The listener captures this bean, so a later setData call replaces it and clicks then
        // open the newer bean.
        cv_content.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the context passed to the constructor, not the view's own, to build the
                // intent and start the activity.
                Intent intent = new Intent(context, AfavoriteDetailsActivity.class);
                intent.putExtra("id",afavoriteBean.getId());
                intent.putExtra("title",afavoriteBean.getName());
                context.startActivity(intent);
            }
        });
    }
}
