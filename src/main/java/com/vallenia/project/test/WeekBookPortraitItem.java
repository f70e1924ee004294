/*
 * Displays one liker's avatar inside a WeekBookItemView. Tapping the avatar opens
 * UserDetailActivity with that user's userid as the "id" extra. The constructor inflates the
 * layout and finds the image view, so setData can be called right after construction.
 */
package com.vallenia.project.test;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vallenia.project.R;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.util.ImageLoadUtil;

public class WeekBookPortraitItem extends FrameLayout{
    private Context context;
    private ImageView portraitIv;

    public WeekBookPortraitItem(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    public void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_weekbook_portrait_item, this);
        portraitIv = findViewById(R.id.portait_iv);
    }

    /**
     * The listener captures the bean passed in here, so each avatar opens the profile of its own
     * user.
     */
    public void setData(final WeekBookBean.ZambiaListBean zambiaListBean) {
        ImageLoadUtil.setImageWithWhiteBg(zambiaListBean.getPortrait(), portraitIv);
        portraitIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, UserDetailActivity.class);
                intent.putExtra("id", zambiaListBean.getUserid());
                context.startActivity(intent);
            }
        });

    }

}
