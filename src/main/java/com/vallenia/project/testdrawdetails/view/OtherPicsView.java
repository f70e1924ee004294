/*
 * Shows the other drawings from a drawing detail as OtherPicsItemView children, plus a "more" text
 * that opens the author's drawing list. The view starts hidden. It becomes visible after the first
 * setData call that finds a non-empty other_list. From then on the setSuccess flag makes every
 * later call return at once, so the items are built only one time.
 */
package com.vallenia.project.testdrawdetails.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.DrawDetail;
import com.vallenia.project.bean.OtherListBean;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testpersonalcenter.UserDrawListActivity2;
import com.vallenia.project.util.ImageLoaderRecyUtil;

import java.util.List;

/**
 * 其他插图
 */

public class OtherPicsView extends FrameLayout {

    private LinearLayout ll_containter;
    private TextView tv_more;

    /**
     * Becomes true only after items have been added; until then, repeated calls may still build
     * the list.
     */
    private boolean setSuccess = false;
    private LinearLayout.LayoutParams itemLp;

    public OtherPicsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_other_pics, this);
        ll_containter = (LinearLayout) findViewById(R.id.ll_containter);
        tv_more = (TextView) findViewById(R.id.tv_more);
        setVisibility(GONE);
        // Each item is 17/20 of the screen width. On a 1080-pixel screen, 1080 * 17 = 18360, and
        // dividing by 20 gives 918 pixels. Multiplying first keeps integer division from
        // truncating the ratio to zero.
        int width = GlobalInfoManager.getScreenWidth(context) * 17 / 20;
        itemLp = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The detail is final because the more-text listener reads the user id and nickname at tap
     * time.
     */
    public void setData(final DrawDetail detail, ImageLoaderRecyUtil imageLoaderRecyUtil) {

        List<OtherListBean> other_list = detail.getOther_list();
        if (setSuccess) {
            return;
        }
        // The listener is attached before the emptiness check, so it is set even when the list is
        // empty.
        tv_more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), UserDrawListActivity2.class);
                intent.putExtra("userid", detail.getUserid());
                intent.putExtra("username", detail.getNickname());
                getContext().startActivity(intent);
            }
        });

        if (other_list == null || other_list.size() <= 0) {
            return;
        }

        // Clearing first drops any children left in the container, so each list entry appears
        // exactly once.
        ll_containter.removeAllViews();
        for (int i = 0; i < other_list.size(); i++) {
            OtherPicsItemView itemView = new OtherPicsItemView(getContext());
            itemView.setData(other_list.get(i), imageLoaderRecyUtil);
            // All items share the single LayoutParams created in init.
            ll_containter.addView(itemView, itemLp);
        }
        setVisibility(VISIBLE);
        setSuccess = true;
    }

}
