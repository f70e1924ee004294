/*
 * Shows one image in a likes row, and the setData overload that bound it decides where a tap
 * leads. The DrawDetail overload shows a drawable and opens the drawing's like list, the LikeUser
 * overload loads a portrait URL and opens that user's detail screen, and the int overload changes
 * only the image.
 */
package com.vallenia.project.testuser;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vallenia.project.R;
import com.vallenia.project.bean.DrawDetail;
import com.vallenia.project.bean.LikeUser;
import com.vallenia.project.ui.draw.DrawLikeListActivity;
import com.vallenia.project.util.ImageLoadUtil;

public class UserTopZanItemView extends FrameLayout {

    private ImageView iv;

    public UserTopZanItemView(Context context) {
        super(context);
        init(context);
    }

    public UserTopZanItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_user_topzan_item, this);
        iv= (ImageView) rootView.findViewById(R.id.iv);

    }

    /**
     * id is a drawable resource; the extras carry the drawing's id, its owner's id and its title
     * to DrawLikeListActivity.
     */
    public void setData(final DrawDetail detail, int id){
            iv.setImageResource(id);
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent=new Intent(getContext(),DrawLikeListActivity.class);
                intent.putExtra("drawId",detail.getId());
                intent.putExtra("userId",detail.getUserid());
                intent.putExtra("drawTitle",detail.getTitle());
                getContext().startActivity(intent);
            }
        });
    }

    public void setData(final LikeUser user, String url){
        ImageLoadUtil.setImageWithWhiteBg(url,iv);
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getContext(),UserDetailActivity.class);
                intent.putExtra("id",user.getUserid());
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * Sets no click listener, so one set by an earlier setData call on this view stays in effect.
     */
    public void setData(int resId) {
        iv.setImageResource(resId);
    }
}
