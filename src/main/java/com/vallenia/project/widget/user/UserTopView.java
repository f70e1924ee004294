/*
 * Shows a user's profile header: a two-page pager, a dot indicator, and fan, following and
 * interview counts. The first page holds the avatar, name and follow and chat buttons, and the
 * second holds position, introduction, specialty and sex. init inflates everything, caches views
 * from both pages and hides the view. setData fills the fields, wires the click listeners and only
 * then makes the view visible. The follow button posts to a follow endpoint after a short delay
 * and toggles its label from the text it held before the request, using the progress bar as a busy
 * flag against repeated taps.
 */
package com.vallenia.project.widget.user;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenia.project.R;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.bean.UserDetail;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.chat.ChatActivity;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.ui.user.UserFriendListActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UserTopView extends FrameLayout {
    private View vp_bg;
    private ViewPager vp;
    private ImageView iv_userhead;
    private TextView tv_username;
    private ImageView iv_v;
    private TextView tv_char;
    private TextView tv_tags;
    private LinearLayout ll_attention_and_chat;
    private LinearLayout ll_attention_inter;
    private ImageView iv_attention;
    private ProgressBar progress_attention;
    private TextView tv_attention;
    private View v_attention_vertical_line;
    private TextView tv_chat;

    private TextView tv_position;
    private TextView tv_intro;
    private TextView tv_specialty;
    private TextView tv_sex;

    private LinearLayout ll_indicator;
    private ImageView[] topImageViews;
    private Handler mPagerHandler;

    private Runnable mAutoPlayTask = new Runnable() {
        @Override
        public void run() {
            vp.setCurrentItem(vp.getCurrentItem() == 0 ? 1 : 0);
            mPagerHandler.postDelayed(mAutoPlayTask, 10000);
        }
    };

    private LinearLayout ll_fans_num;
    private LinearLayout ll_attention_num;
    private LinearLayout ll_interview_num;
    private TextView tv_fans_num;
    private TextView tv_attention_num;
    private TextView tv_interview_num;

    public UserTopView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_user_top, this);

        vp_bg = findViewById(R.id.vp_bg);
        vp = (ViewPager) findViewById(R.id.vp);

        ll_indicator = (LinearLayout) findViewById(R.id.ll_indicator);
        // initIndicator adds dots into ll_indicator, so that lookup has to come before this call.
        initIndicator();

        // initVp needs vp already found and assigns every page field that setData writes to.
        initVp(context);

        ll_fans_num = (LinearLayout) findViewById(R.id.ll_fans_num);
        ll_attention_num = (LinearLayout) findViewById(R.id.ll_attention_num);
        ll_interview_num = (LinearLayout) findViewById(R.id.ll_interview_num);
        tv_fans_num = (TextView) findViewById(R.id.tv_fans_num);
        tv_attention_num = (TextView) findViewById(R.id.tv_attention_num);
        tv_interview_num = (TextView) findViewById(R.id.tv_interview_num);

        // Kept gone until setData has filled the fields.
        setVisibility(GONE);

    }

    /**
     * Builds one dot per page, two to match the two pager pages, with the first marked selected.
     * Each dot is followed by a blank spacer, so the row reads dot, spacer, dot, spacer.
     */
    private void initIndicator() {
        //动态创建imageview
        topImageViews = new ImageView[2];

        for (int i = 0; i < topImageViews.length; i++) {
            ImageView imageView = new ImageView(getContext());
            // LayoutParams sizes are in pixels, so each dot and spacer is 12 by 12 px regardless
            // of screen density.
            imageView.setLayoutParams(new LinearLayout.LayoutParams(12, 12));
            imageView.setPadding(12, 0, 12, 0);
            topImageViews[i] = imageView;
            //初始化第一背景
            if (i == 0) {
                topImageViews[i]
                        .setBackgroundResource(R.mipmap.intro_pagebottom_t);
            } else {
                topImageViews[i]
                        .setBackgroundResource(R.mipmap.intro_pagebottom_f);
            }
            TextView spacer = new TextView(getContext());
            spacer.setLayoutParams(new LinearLayout.LayoutParams(12, 12));
            spacer.setPadding(12, 0, 12, 0);

            ll_indicator.addView(topImageViews[i]);
            ll_indicator.addView(spacer);
        }
    }

    private void initVp(Context context) {
        List<View> viewList = new ArrayList<>();
        // Pages are inflated without a parent; the adapter adds them to the pager in
        // instantiateItem.
        View view1 = LayoutInflater.from(context).inflate(R.layout.layout_user_top_vp_view1, null);
        View view2 = LayoutInflater.from(context).inflate(R.layout.layout_user_top_vp_view2, null);

        // Fields are looked up once from each page. Because the adapter reuses these same View
        // objects, setData can write to them whether or not the page is currently attached.
        iv_userhead = (ImageView) view1.findViewById(R.id.iv_userhead);
        tv_username = (TextView) view1.findViewById(R.id.tv_username);
        iv_v = (ImageView) view1.findViewById(R.id.iv_v);
        tv_char = (TextView) view1.findViewById(R.id.tv_char);
        tv_tags = (TextView) view1.findViewById(R.id.tv_tags);
        ll_attention_and_chat = (LinearLayout) view1.findViewById(R.id.ll_attention_and_chat);
        ll_attention_inter = (LinearLayout) view1.findViewById(R.id.ll_attention_inter);
        iv_attention = (ImageView) view1.findViewById(R.id.iv_attention);
        progress_attention = (ProgressBar) view1.findViewById(R.id.progress_attention);
        tv_attention = (TextView) view1.findViewById(R.id.tv_attention);
        v_attention_vertical_line = view1.findViewById(R.id.v_attention_vertical_line);
        tv_chat = (TextView) view1.findViewById(R.id.tv_chat);

        tv_position = (TextView) view2.findViewById(R.id.tv_position);
        tv_intro = (TextView) view2.findViewById(R.id.tv_intro);
        tv_specialty = (TextView) view2.findViewById(R.id.tv_specialty);
        tv_sex = (TextView) view2.findViewById(R.id.tv_sex);

        viewList.add(view1);
        viewList.add(view2);

        vp.setAdapter(new ViewPagerAdapter(viewList));
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (position == 0) {
                    // Background alpha follows the swipe. On page 0, offset 0 gives 0.2, halfway
                    // gives 0.35 and near the end it approaches 0.5. Settled on page 1 at offset 0
                    // it gives 0.5, so the background is dimmest on the first page.
                    vp_bg.setAlpha(0.2f + 0.3f * positionOffset);
                } else {
                    vp_bg.setAlpha(0.5f - 0.3f * positionOffset);
                }
            }

            @Override
            public void onPageSelected(int index) {
                //修改指示图标
                if (topImageViews != null) {
                    for (int i = 0; i < topImageViews.length; i++) {
                        // The chosen dot is marked selected and every other dot unselected; for
                        // index 1, dot 0 gets the f image and dot 1 the t image.
                        topImageViews[index].setBackgroundResource(R.mipmap.intro_pagebottom_t);
                        if (index != i) {
                            topImageViews[i].setBackgroundResource(R.mipmap.intro_pagebottom_f);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void setData(final UserDetail detail) {
        // A null detail leaves the view hidden and no listeners set.
        if (detail == null) {
            return;
        }

        LoginUserInfo loginUserInfo = GlobalInfoManager.getUserInfo(getContext());
        // The follow and chat row is shown when nobody is logged in or the profile belongs to
        // another user; this method never hides it.
        if (loginUserInfo == null || !TextUtils.equals(loginUserInfo.getUserid(), detail.getUserid())) {
            ll_attention_and_chat.setVisibility(VISIBLE);
        }

        ImageLoadUtil.setUserHead(detail.getPortrait(), iv_userhead);
        tv_username.setText(detail.getNickname());
        // An empty characte hides the line instead of showing the bare prefix.
        if (!TextUtils.isEmpty(detail.getCharacte())) {
            tv_char.setText(TextUtils.concat("擅长 ", detail.getCharacte()));
        } else {
            tv_char.setVisibility(GONE);
        }
        // Groups are joined with commas and the trailing comma removed, so [a, b] gives "a,b," and
        // then "a,b". An empty list leaves tv_tags unchanged.
        StringBuilder sb = new StringBuilder();
        for (String group : detail.getGroups()) {
            sb.append(group).append(",");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
            tv_tags.setText(TextUtils.concat("对 ", sb, " 感兴趣"));
        }

        // The badge is shown only when iscard is the string "3".
        if (TextUtils.equals(detail.getIscard(), "3")) {
            iv_v.setVisibility(VISIBLE);
        }

        // AttentionClickListener reads these exact label strings back to decide which way to
        // toggle, so they must match the comparisons there.
        if (detail.isfollow_fans()) {
            iv_attention.setImageResource(R.mipmap.ic_check_white_18dp);
            tv_attention.setText("已关注");
        } else {
            iv_attention.setImageResource(R.mipmap.ic_add_white_18dp);
            tv_attention.setText("关注");
        }
        // A fresh listener on each call binds the follow action to this profile's userid.
        ll_attention_inter.setOnClickListener(new AttentionClickListener(detail.getUserid()));
        tv_chat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens chat with this profile's id and nickname as the target.
                Intent intent = new Intent(getContext(), ChatActivity.class);
                intent.putExtra("tUserid", detail.getUserid());
                intent.putExtra("tUsername", detail.getNickname());
                getContext().startActivity(intent);
            }
        });

        // Sex is always written. Position and specialty are made visible only when non-empty, and
        // the introduction is replaced only when non-empty.
        tv_sex.setText(TextUtils.concat("性别: ", detail.getSex()));
        if (!TextUtils.isEmpty(detail.getPosition())) {
            tv_position.setVisibility(VISIBLE);
            tv_position.setText(TextUtils.concat("职位: ", detail.getPosition()));
        }
        if (!TextUtils.isEmpty(detail.getContent())) {
            tv_specialty.setVisibility(VISIBLE);
            tv_specialty.setText(TextUtils.concat("特长: ", detail.getContent()));
        }
        if (!TextUtils.isEmpty(detail.getIntroduce())) {
            tv_intro.setText(detail.getIntroduce());
        }

        tv_fans_num.setText(detail.getFollow_fans());
        tv_attention_num.setText(detail.getFollow());
        tv_interview_num.setText(detail.getRespondents());

        // Each count row opens the same friend list screen, told apart by its title extra and
        // scoped to this profile's id and nickname.
        ll_fans_num.setOnClickListener(new UserNumClickListener("粉丝", detail.getUserid(), detail.getNickname()));
        ll_attention_num.setOnClickListener(new UserNumClickListener("关注", detail.getUserid(), detail.getNickname()));
        ll_interview_num.setOnClickListener(new UserNumClickListener("受访", detail.getUserid(), detail.getNickname()));

        // Made visible last, after every field and listener is set.
        setVisibility(VISIBLE);

    }

    //ViewPage的适配器
    class ViewPagerAdapter extends PagerAdapter {

        private List<View> list; // 用于存放视图

        public ViewPagerAdapter(List<View> list) {
            super();
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null or empty list gives zero pages.
            if (list != null && list.size() > 0) {
                return list.size();
            }
            return 0;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view. instantiateItem re-adds the same instance, so page contents
            // and the field references cached in initVp survive paging.
            container.removeView((View) object); // 删除视图
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page View itself is the key object, which isViewFromObject matches by identity.
            View view = list.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and re-instantiate every page instead
            // of keeping them.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Opens the user friend list with the title, profile id and name captured when setData ran.
     */
    class UserNumClickListener implements OnClickListener {
        private String title;
        private String userid;
        private String username;

        public UserNumClickListener(String title, String userid, String username) {
            this.title = title;
            this.userid = userid;
            this.username = username;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getContext(), UserFriendListActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("userid", userid);
            intent.putExtra("username", username);
            getContext().startActivity(intent);
        }
    }

    /**
     * Toggles following of tuserid for the logged-in user, using one endpoint for both follow and
     * unfollow.
     */
    class AttentionClickListener implements OnClickListener {
        private String tuserid;

        public AttentionClickListener(String tuserid) {
            this.tuserid = tuserid;
        }

        @Override
        public void onClick(View v) {
            // Without a logged-in user, the tap opens the login screen and sends nothing.
            if (GlobalInfoManager.getUserInfo(getContext()) == null) {
                getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                return;
            }
            // A visible progress bar marks a request that is pending or in flight. Further taps
            // are ignored until onFinish hides it.
            if (progress_attention.getVisibility() == VISIBLE) {
                return;
            }
            iv_attention.setVisibility(GONE);
            progress_attention.setVisibility(VISIBLE);

            // The request is sent 480 ms after the tap, on a Handler bound to the calling thread's
            // looper, and the spinner shows during the wait.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The label is captured before the request, and the response toggles from this
                    // snapshot rather than from the text at reply time.
                    final String tv_text = tv_attention.getText().toString();

                    RequestParams rp = new RequestParams();
                    rp.put("userid", GlobalInfoManager.getUserInfo(getContext()).getUserid());
                    rp.put("tuserid", tuserid);
                    AsyncHttpClientUtil.post(getContext(), "https://api.sample-studio.example/AndroidApi/other.php?m=follow", rp, new TextHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String responseString) {
                            try {
                                JSONObject jo = new JSONObject(responseString);
                                String errorCode = jo.getString("errorCode");
                                // On errorCode "0", "关注" becomes "已关注" with a check icon and "已关注"
                                // becomes "关注" with an add icon. Any other label is left as is.
                                if (TextUtils.equals(errorCode, "0")) {
                                    if (TextUtils.equals(tv_text, "关注")) {
                                        iv_attention.setImageResource(R.mipmap.ic_check_white_18dp);
                                        tv_attention.setText("已关注");
                                    } else if (TextUtils.equals(tv_text, "已关注")) {
                                        iv_attention.setImageResource(R.mipmap.ic_add_white_18dp);
                                        tv_attention.setText("关注");
                                    }
                                } else {
                                    Toast.makeText(getContext(), "关注失败", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // A reply that is not valid JSON or lacks errorCode is only
                                // logged, with no toast and no label change.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            Toast.makeText(getContext(), "关注失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFinish() {
                            // Runs after success or failure, restoring the icon and hiding the
                            // spinner, which reopens the guard in onClick.
                            progress_attention.setVisibility(GONE);
                            iv_attention.setVisibility(VISIBLE);
                        }
                    });
                }
            }, 480);

        }
    }
}
