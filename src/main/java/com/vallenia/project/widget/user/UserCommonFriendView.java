/*
 * Fills in two optional rows of a user profile from one UserDetail: the people both users follow,
 * and the people who follow both. init inflates the layout, keeps the row views and hides the
 * whole widget. setData then checks each row's count string to decide whether to show it, builds
 * its caption from the listed nicknames, and sets a tap that opens UserListActivity with a title,
 * the profile user's id and that list's endpoint. The widget becomes visible only when setData
 * finds at least one row with data, and its boolean result tells the caller whether that happened.
 */
package com.vallenia.project.widget.user;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.bean.UserCommonAttention;
import com.vallenia.project.bean.UserCommonFans;
import com.vallenia.project.bean.UserDetail;
import com.vallenia.project.ui.user.UserListActivity;
import com.vallenia.project.util.ImageLoadUtil;

public class UserCommonFriendView extends LinearLayout {

    private FrameLayout fl_attention;
    private ImageView iv_attention;
    private TextView tv_attention;

    private FrameLayout fl_fans;
    private ImageView iv_fans;
    private TextView tv_fans;

    public UserCommonFriendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){

        LayoutInflater.from(context).inflate(R.layout.layout_user_common_friend, this);
        fl_attention = (FrameLayout)findViewById(R.id.fl_attention);
        iv_attention = (ImageView)findViewById(R.id.iv_attention);
        tv_attention = (TextView)findViewById(R.id.tv_attention);

        fl_fans = (FrameLayout)findViewById(R.id.fl_fans);
        iv_fans = (ImageView)findViewById(R.id.iv_fans);
        tv_fans = (TextView)findViewById(R.id.tv_fans);

        // Starts hidden so a profile without common-friend data shows nothing; setData is the only
        // place that turns it visible.
        setVisibility(GONE);

    }

    /**
     * Returns true when at least one of the two rows was shown. Returns false for a null detail,
     * or when both counts are null, empty or "0". Each row branch can set hide to false on its
     * own, so the two rows are checked independently.
     */
    public boolean setData(final UserDetail detail){

        if(detail == null)
            return false;


        boolean hide = true;

        // 共同关注的人
        final UserCommonAttention attentionData = detail.getRespondents_list();

        // The count arrives as a string, so zero is detected by comparing the text with "0" rather
        // than by parsing it.
        if(attentionData != null && !TextUtils.isEmpty(attentionData.getRespondents_count())
                && !TextUtils.equals(attentionData.getRespondents_count(), "0")){

            hide = false;

            fl_attention.setVisibility(VISIBLE);
            ImageLoadUtil.setImageWithWhiteBg(attentionData.getRespondents_portrait(), iv_attention);

            StringBuilder sb = new StringBuilder();
            // Joins the nicknames with "/" and then drops the trailing separator, so ["A", "B"]
            // becomes "A/B". An empty list leaves sb empty and skips the delete, but the list
            // itself must be non-null.
            for(String s : attentionData.getRespondents_nickname()){
                sb.append(s);
                sb.append("/");
            }
            if(sb.length() > 0){
                sb.deleteCharAt(sb.length() - 1);
            }

            // The count must be an integer string here, or parseInt throws out of setData. Above 3
            // the caption adds the total: names A/B/C with count "7" become the prefix, " A/B/C ",
            // then 等7人. At 3 or fewer only the names follow the prefix.
            if(Integer.parseInt(attentionData.getRespondents_count()) > 3){
                tv_attention.setText(TextUtils.concat("我和TA共同关注了 ",  sb, " 等", attentionData.getRespondents_count(), "人"));
            }else {
                tv_attention.setText(TextUtils.concat("我和TA共同关注了", sb));
            }


            fl_attention.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), UserListActivity.class);
                    // The captured detail supplies the title and user id when the row is tapped.
                    // The url extra carries the common_concern endpoint, which is what separates
                    // this list from the common_fans one below.
                    intent.putExtra("title", TextUtils.concat("我和", detail.getNickname(), "共同关注了他们"));
                    intent.putExtra("userid", detail.getUserid());
                    intent.putExtra("url", "https://api.service.example/AndroidApi/other.php?m=common_concern");
                    getContext().startActivity(intent);
                }
            });
        }else {
            fl_attention.setVisibility(GONE);
            hide = true;
        }


        // 共同关注我和他的人
        final UserCommonFans fansData = detail.getVisit_list();

        // Uses the same visibility rule as the attention row, applied to the visit count. This row
        // can clear hide even when the attention row was hidden.
        if(fansData != null && !TextUtils.isEmpty(fansData.getVisit_count())
                && !TextUtils.equals(fansData.getVisit_count(), "0")){

            hide = false;

            fl_fans.setVisibility(VISIBLE);
            ImageLoadUtil.setImageWithWhiteBg(fansData.getVisit_portrait(), iv_fans);

            StringBuilder sb = new StringBuilder();
            for(String s : fansData.getVisit_nickname()){
                sb.append(s);
                sb.append("/");
            }
            if(sb.length() > 0){
                sb.deleteCharAt(sb.length() - 1);
            }

            // Mirrors the attention caption but puts the names first. With a count above 3 the
            // names are followed by the total and 共同关注了我和TA; otherwise only by that phrase.
            if(Integer.parseInt(fansData.getVisit_count()) > 3){
                tv_fans.setText(TextUtils.concat(sb, " 等", fansData.getVisit_count(), "人", "共同关注了我和TA"));
            }else {
                tv_fans.setText(TextUtils.concat(sb, " 共同关注了我和TA"));
            }

            fl_fans.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), UserListActivity.class);
                    intent.putExtra("title", TextUtils.concat("他们共同关注了我和", detail.getNickname()));
                    intent.putExtra("userid", detail.getUserid());
                    intent.putExtra("url", "https://api.service.example/AndroidApi/other.php?m=common_fans");
                    getContext().startActivity(intent);
                }
            });
        }else {
            fl_fans.setVisibility(GONE);
        }


        if(!hide)
            setVisibility(VISIBLE);

        return !hide;
    }
}
