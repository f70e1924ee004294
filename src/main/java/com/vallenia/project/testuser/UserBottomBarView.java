/*
 * Renders a four-button bar (resume, website, recruitment, activity) on a user profile and sends
 * each tap either to a detail screen or to a callback. setData attaches the click listeners, so it
 * must run before taps do anything. Each listener holds the same UserDetails2 and compares its
 * userid with the logged-in user's id, which is read from GlobalInfoManager at tap time. If the
 * ids match, the owner's own screen opens. Otherwise a flag on the details decides whether the
 * other user's screen opens or the OnBottomViewClickListener is called so the host can show a
 * message.
 */
package com.vallenia.project.testuser;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.vallenia.project.R;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.test.StartAdverActivity;
import com.vallenia.project.testpersonalcenter.ResumeCenterActivity;
import com.vallenia.project.testpersonalcenter.actvities.FlexibleActivity;
import com.vallenia.project.testpersonalcenter.recruit.EnterpriseRecruitActivity;
import com.vallenia.project.testpersonalcenter.recruit.FindOtherExerciseActivity;
import com.vallenia.project.testpersonalcenter.recruit.FindOtherRecruitActivity;

public class UserBottomBarView extends FrameLayout {

    /**
     * Used to inflate the layout and start activities. getContext(), which some branches call
     * instead, returns this same context because it was also passed to the superclass.
     */
    private Context context;
    private LinearLayout ll_resume, ll_website, ll_recruit, ll_activity;
    /**
     * Receives the fallback callbacks. It may stay null, and then taps with nothing to open are
     * ignored.
     */
    public UserBottomBarView.OnBottomViewClickListener listener;

    public UserBottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater.from(context).inflate(R.layout.layout_user_bottombar, this);
        ll_resume = (LinearLayout) findViewById(R.id.ll_resume);
        ll_website = (LinearLayout) findViewById(R.id.ll_website);
        ll_recruit = (LinearLayout) findViewById(R.id.ll_recruit);
        ll_activity = (LinearLayout) findViewById(R.id.ll_activity);
    }

    /**
     * Replaces all four click listeners on each call, so a refreshed profile swaps in the new
     * details. Before the first call the buttons have no listeners and taps do nothing.
     */
    public void setData(UserDetails2 detail) {
        ll_resume.setOnClickListener(new CustomOnClickListener(detail));
        ll_website.setOnClickListener(new CustomOnClickListener(detail));
        ll_recruit.setOnClickListener(new CustomOnClickListener(detail));
        ll_activity.setOnClickListener(new CustomOnClickListener(detail));
    }

    public void setOnBottomViewClickListener(UserBottomBarView.OnBottomViewClickListener listener) {
        this.listener = listener;
    }

    /**
     * Called when a tapped section has nothing to open. websiteValue carries the message to show;
     * the other three leave the wording to the host.
     */
    public interface OnBottomViewClickListener {
        void introduceValue();

        void websiteValue(String value);

        void recruitValue();

        void activityValue();
    }

    private class CustomOnClickListener implements OnClickListener {
        private UserDetails2 details;

        CustomOnClickListener(UserDetails2 details) {
            this.details = details;
        }

        @Override
        public void onClick(View v) {
            // Read on every tap rather than cached, so a login or logout after setData takes
            // effect. Null means no one is logged in, and every branch then treats the profile as
            // another user's.
            LoginUserInfo info = GlobalInfoManager.getUserInfo(context);
            switch (v.getId()) {
                case R.id.ll_resume:
                    if (info != null) {
                        // Example: logged-in id 1001 viewing profile 1001 opens
                        // ResumeCenterActivity with id 1001. Viewing profile 2002, or being logged
                        // out, falls through to checkOtherResume.
                        if (TextUtils.equals(info.getUserid(), details.getUserid())) {
                            Intent intent = new Intent(context, ResumeCenterActivity.class);
                            intent.putExtra("id", details.getUserid());
                            context.startActivity(intent);
                        } else {
                            checkOtherResume();
                        }
                    } else {
                        checkOtherResume();
                    }
                    break;
                case R.id.ll_website:
                    checkWebsite(info);
                    break;
                case R.id.ll_recruit:
                    if (info != null) {
                        if (TextUtils.equals(info.getUserid(), details.getUserid())) {
                            Intent intent = new Intent(context, EnterpriseRecruitActivity.class);
                            intent.putExtra("id", details.getUserid());
                            context.startActivity(intent);
                        } else {
                            checkOtherRecruit();
                        }
                    } else {
                        checkOtherRecruit();
                    }
                    break;
                case R.id.ll_activity:
                    if (info != null) {
                        if (TextUtils.equals(info.getUserid(), details.getUserid())) {
                            Intent intent = new Intent(context, FlexibleActivity.class);
                            intent.putExtra("id", details.getUserid());
                            context.startActivity(intent);
                        } else {
                            checkOtherActivity();
                        }
                    } else {
                        checkOtherActivity();
                    }
                    break;
            }
        }

        /**
         * For another user's profile, details.isrecruit() decides whether the resume screen opens
         * with that user's id. If it is false, the host is told through introduceValue, provided a
         * listener is set.
         */
        private void checkOtherResume() {
            if (details.isrecruit()) {
                Intent intent = new Intent(context, ResumeCenterActivity.class);
                intent.putExtra("id", details.getUserid());
                context.startActivity(intent);
            } else {
                if (listener != null) {
                    listener.introduceValue();
                }
            }
        }

        /**
         * A non-empty website opens StartAdverActivity with the URL and a title that depends on
         * whether the viewer owns the profile. An empty website sends the host a message instead.
         * When no one is logged in, the profile is always treated as another user's, so the title
         * uses the nickname and the empty-website message uses the third-person wording.
         */
        private void checkWebsite(LoginUserInfo info) {
            if (info != null) {
                if (!TextUtils.isEmpty(details.getWebsite())) {
                    // Logs the URL under the tag "tag" only on the logged-in path; the logged-out
                    // branch below opens the same screen without logging.
                    Log.i("tag", "details = " + details.getWebsite());
                    Intent intent = new Intent(getContext(), StartAdverActivity.class);
                    intent.putExtra("url", details.getWebsite());
                    if (TextUtils.equals(info.getUserid(), details.getUserid())) {
                        intent.putExtra("title", "我的网址");
                    } else {
                        intent.putExtra("title", details.getNickname() + "的网址");
                    }
                    context.startActivity(intent);
                } else if (listener != null) {
                    //自己
                    if (TextUtils.equals(info.getUserid(), details.getUserid())) {
                        listener.websiteValue("您还没有填写网址！");
                    } else {
                        listener.websiteValue("TA还没有填写网址！");
                    }
                }
            } else {
                if (!TextUtils.isEmpty(details.getWebsite())) {
                    Intent intent = new Intent(getContext(), StartAdverActivity.class);
                    intent.putExtra("url", details.getWebsite());
                    intent.putExtra("title", details.getNickname() + "的网址");
                    context.startActivity(intent);
                } else if (listener != null) {
                    listener.websiteValue("TA还没有填写网址！");
                }
            }
        }

        /**
         * For another user's profile, opens FindOtherRecruitActivity with that user's id only when
         * details.isresume() is true; otherwise it calls recruitValue.
         */
        private void checkOtherRecruit() {
            if (details.isresume()) {
                Intent intent = new Intent(context, FindOtherRecruitActivity.class);
                intent.putExtra("id", details.getUserid());
                context.startActivity(intent);
            } else {
                if (listener != null) {
                    listener.recruitValue();
                }
            }
        }

        /**
         * Follows the same pattern for activities: details.isactivity() decides between
         * FindOtherExerciseActivity and the activityValue callback.
         */
        private void checkOtherActivity() {
            if (details.isactivity()) {
                Intent intent = new Intent(getContext(), FindOtherExerciseActivity.class);
                intent.putExtra("id", details.getUserid());
                context.startActivity(intent);
            } else {
                if (listener != null) {
                    listener.activityValue();
                }
            }
        }
    }
}
