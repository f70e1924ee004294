/*
 * Shows two summary rows on a user profile: users that both the viewer and the profile owner
 * follow, and users who follow both of them. setData fills each row from the count, portrait and
 * nickname list in UserDetails2 and hides a row whose count is zero. It also hides the enclosing
 * ll_content when both counts are zero. Tapping a row opens UserListActivity with a title, the
 * profile's userid and the endpoint URL for that row.
 */
package com.vallenia.project.testuser;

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
import com.vallenia.project.ui.user.UserListActivity;
import com.vallenia.project.util.ImageLoadUtil;

public class UserCommonFriendView2 extends FrameLayout {
    private FrameLayout fl_attention, fl_fans;
    private ImageView iv_attention, iv_fans;
    private TextView tv_attention, tv_attention_user, tv_fans, tv_fans_user;
    private LinearLayout ll_content;

    public UserCommonFriendView2(Context context) {
        super(context);
        init(context);
    }

    public UserCommonFriendView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Called from both constructors. It must run before setData, because setData uses every view
     * it looks up.
     */
    public void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_user_common_friend2, this);
        fl_attention = (FrameLayout) findViewById(R.id.fl_attention);
        iv_attention = (ImageView) findViewById(R.id.iv_attention);
        tv_attention = (TextView) findViewById(R.id.tv_attention);
        tv_attention_user = (TextView) findViewById(R.id.tv_attention_user);
        fl_fans = (FrameLayout) findViewById(R.id.fl_fans);
        iv_fans = (ImageView) findViewById(R.id.iv_fans);
        tv_fans = (TextView) findViewById(R.id.tv_fans);
        tv_fans_user = (TextView) findViewById(R.id.tv_fans_user);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
    }

    /**
     * Visibility is set in both branches on every call, so a refresh that drops a count to zero
     * hides that row again. The click listeners capture this detail, so a row lists users for the
     * profile set most recently.
     */
    public void setData(UserDetails2 detail) {
        final UserDetails2.RespondentsListBean respondents_list = detail.getRespondents_list();
        int respondents_count = respondents_list.getRespondents_count();
        if (respondents_count == 0) {
            fl_attention.setVisibility(GONE);
        } else {
            fl_attention.setVisibility(VISIBLE);
            tv_attention.setText(respondents_count + "位共同关注人");
            // The row shows a single portrait, as returned by getRespondents_portrait, next to the
            // count text.
            ImageLoadUtil.setImageWithWhiteBg(respondents_list.getRespondents_portrait(), iv_attention);
            String users_str = respondents_list.getRespondents_nickname().toString();
            // Keeps the text between the first '[' and the first ']' of the nickname list's string
            // form; for example, [Ann, Bo] becomes Ann, Bo.
            String users = users_str.substring(users_str.indexOf("[") + 1, users_str.indexOf("]"));
            // The names are shown as received. Above three users, an "etc." suffix is added: a
            // count of 3 shows only the names, while a count of 5 shows the names plus the suffix.
            if (respondents_count > 3) {
                tv_attention_user.setText(users + "等");
            } else {
                tv_attention_user.setText(users);
            }
            //点击事件
            fl_attention.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), UserListActivity.class);
                    intent.putExtra("title", TextUtils.concat("我和", detail.getNickname(), "共同关注了他们"));
                    intent.putExtra("userid", detail.getUserid());
                    // The two rows differ only in title and in this url extra (common_concern
                    // here, common_fans for the second row); both pass the profile's userid.
                    intent.putExtra("url", "https://api.appserver.example/AndroidApi/other.php?m=common_concern");
                    getContext().startActivity(intent);
                }
            });
        }

        //被共同关注
        UserDetails2.VisitListBean visit_list = detail.getVisit_list();
        int visit_count = visit_list.getVisit_count();
        if (visit_count == 0) {
            fl_fans.setVisibility(GONE);
        } else {
            fl_fans.setVisibility(VISIBLE);
            ImageLoadUtil.setImageWithWhiteBg(visit_list.getVisit_portrait(), iv_fans);
            tv_fans.setText(visit_count + "位共同被关注人");
            String users_str = visit_list.getVisit_nickname().toString();
            String users = users_str.substring(users_str.indexOf("[") + 1, users_str.indexOf("]"));
            if (visit_count > 3) {
                tv_fans_user.setText(users + "等");
            } else {
                tv_fans_user.setText(users);
            }
            //点击事件
            fl_fans.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), UserListActivity.class);
                    intent.putExtra("title", TextUtils.concat("他们共同关注了我和", detail.getNickname()));
                    intent.putExtra("userid", detail.getUserid());
                    intent.putExtra("url", "https://api.appserver.example/AndroidApi/other.php?m=common_fans");
                    getContext().startActivity(intent);
                }
            });
        }
        //隐藏显示父布局
        if (respondents_count == 0 && visit_count == 0) {
            ll_content.setVisibility(GONE);
        } else {
            ll_content.setVisibility(VISIBLE);
        }
    }
}
