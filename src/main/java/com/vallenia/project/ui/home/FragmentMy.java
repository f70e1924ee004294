/*
 * Builds the "My" tab of the home screen: it shows the signed-in user's avatar, name, follow, fan,
 * visitor and point counts, and opens the related screens when the user taps them. The page is
 * drawn from the user record held by GlobalInfoManager. onResume redraws it each time the fragment
 * comes back, and a tap on the name row fetches fresh data from the server and saves it to that
 * same store. The sign view's callback adds one point on screen, and a spinning refresh icon stops
 * repeated refresh taps while it turns. Most entries check the login state first and open
 * LoginActivity when nobody is signed in.
 */
package com.vallenia.project.ui.home;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.bean.LoginUserInfoDelegate;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.custom.BillListActivity;
import com.vallenia.project.ui.custom.CustomListActivity;
import com.vallenia.project.ui.custom.ProjectListActivity;
import com.vallenia.project.ui.custom.ReservationListActivity;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.ui.my.AccountActivity;
import com.vallenia.project.ui.my.GoodCollectListActivity;
import com.vallenia.project.ui.my.GoodScanActivity;
import com.vallenia.project.ui.my.LoginUserInfoActivity;
import com.vallenia.project.ui.my.MyAuthActivity;
import com.vallenia.project.ui.my.MyCollectActivity;
import com.vallenia.project.ui.my.MyDraftActivity;
import com.vallenia.project.ui.my.MyHuagaActivity;
import com.vallenia.project.ui.my.MyIntroActivity;
import com.vallenia.project.ui.my.MyTrackActivity;
import com.vallenia.project.ui.my.SignRecordActivity;
import com.vallenia.project.ui.settings.SettingsActivity;
import com.vallenia.project.ui.shop.OrderListActivity;
import com.vallenia.project.ui.shop.ReceiveAddressListActivity;
import com.vallenia.project.ui.shop.TransactionRecordListActivity;
import com.vallenia.project.ui.user.UserDrawListActivity;
import com.vallenia.project.ui.user.UserFriendListActivity;
import com.vallenia.project.ui.user.UserOpusListActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.NetWorkUtil;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.MaterialDialog;
import com.vallenia.project.widget.sign.SignView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页tab页面MY
 */
public class FragmentMy extends BaseFragment {

    /**
     * Avatar view. When no user is signed in, onResume resets it to the default image and sets its
     * tag to an empty string.
     */
    private ImageView iv_userhead;
    private TextView tv_username_or_hint;
    private LinearLayout ll_num;
    private TextView tv_attention_num;
    private TextView tv_fans_num;
    private TextView tv_interview_num;
    private ImageView iv_refresh;
    private TextView tv_auth;
    private ImageView iv_v;
    /**
     * Sign-in widget. onResume resets it on every resume, and the listener set in initAction
     * reacts when a sign-in completes.
     */
    private SignView v_sign;
    /**
     * Point count. Three places write to it: onResume from the stored user, the sign callback
     * after adding one, and the refresh response from the server.
     */
    private TextView tv_point;
    /**
     * Rotation animator for iv_refresh. initData creates it once, and updateUserInfo starts it, so
     * updateUserInfo must not run before initData.
     */
    private ValueAnimator anim;
    /**
     * Guard against overlapping refreshes. The animator listener sets it to true when the spin
     * starts and back to false when it ends or is cancelled.
     */
    private boolean isAnimRunning;

    {
        // Starts the fragment with no spin in progress.
        isAnimRunning = false;
    }

    /**
     * Binds every view field from contentView. onResume, the listeners and the network callback
     * all use these fields without null checks, so they must be bound before any of those run.
     */
    @Override
    protected void initUi() {

        iv_userhead = (ImageView) contentView.findViewById(R.id.iv_userhead);
        tv_username_or_hint = (TextView) contentView.findViewById(R.id.tv_username_or_hint);
        ll_num = (LinearLayout) contentView.findViewById(R.id.ll_num);
        tv_attention_num = (TextView) contentView.findViewById(R.id.tv_attention_num);
        tv_fans_num = (TextView) contentView.findViewById(R.id.tv_fans_num);
        tv_interview_num = (TextView) contentView.findViewById(R.id.tv_interview_num);
        iv_refresh = (ImageView) contentView.findViewById(R.id.iv_refresh);
        tv_auth = (TextView) contentView.findViewById(R.id.tv_auth);
        iv_v = (ImageView) contentView.findViewById(R.id.iv_v);
        v_sign = (SignView) contentView.findViewById(R.id.v_sign);
        tv_point = (TextView) contentView.findViewById(R.id.tv_point);
    }

    /**
     * Only builds the refresh animator here. User data is loaded in onResume instead, so it is
     * reloaded each time the fragment returns rather than once.
     */
    @Override
    protected void initData() {

        initRotateRefreshAnim();
    }

    /**
     * Redraws the whole header from the locally stored user on every resume, so changes made in
     * other screens show up when the user comes back to this tab.
     */
    @Override
    public void onResume() {

        super.onResume();
        LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(getActivity());
        // Logged-out state: the refresh icon and count row are hidden, the label reads 登录/注册, and
        // the points show 0.
        if (userInfo == null) {//未登录
            iv_userhead.setImageResource(R.mipmap.default_avatar);
            iv_userhead.setTag("");
            tv_username_or_hint.setText("登录/注册");
            iv_refresh.setVisibility(View.GONE);
            ll_num.setVisibility(View.GONE);
            tv_auth.setText("认证");
            iv_v.setVisibility(View.GONE);
            tv_point.setText("0");
        } else {//已登录
            // Shows the nickname when it is non-empty and falls back to the phone number
            // otherwise. For example, a null or "" nickname with phone "138..." displays the
            // phone.
            ImageLoadUtil.setUserHead(userInfo.getPortrait(), iv_userhead);
            if (TextUtils.isEmpty(userInfo.getNickname())) {
                tv_username_or_hint.setText(userInfo.getPhone());
            } else {
                tv_username_or_hint.setText(userInfo.getNickname());
            }
            // Each count falls back to "0" when the stored string is null or empty, so the view
            // never shows a blank count.
            if (TextUtils.isEmpty(userInfo.getFollow())) {
                tv_attention_num.setText("0");
            } else {
                tv_attention_num.setText(userInfo.getFollow());
            }
            if (TextUtils.isEmpty(userInfo.getFollow_fans())) {
                tv_fans_num.setText("0");
            } else {
                tv_fans_num.setText(userInfo.getFollow_fans());
            }
            if (TextUtils.isEmpty(userInfo.getRespondents())) {
                tv_interview_num.setText("0");
            } else {
                tv_interview_num.setText(userInfo.getRespondents());
            }
            iv_refresh.setVisibility(View.VISIBLE);
            ll_num.setVisibility(View.VISIBLE);
            // TextUtils.equals handles null on both sides, so a missing iscard gives the
            // unverified label and hides iv_v. Only the exact string "3" shows 已认证 with the badge.
            if (TextUtils.equals(userInfo.getIscard(), "3")) {
                tv_auth.setText("已认证");
                iv_v.setVisibility(View.VISIBLE);
            } else {
                tv_auth.setText("认证");
                iv_v.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(userInfo.getPoint())) {
                tv_point.setText("0");
            } else {
                tv_point.setText(userInfo.getPoint());
            }
        }

        //重置签到
        v_sign.reset();
    }

    /**
     * Gives each tappable view its own ClickListener built with that view's id. The real handling
     * is one switch in ClickListener.onClick, so adding an entry means registering it here and
     * adding a matching case there.
     */
    @Override
    protected void initAction() {

        contentView.findViewById(R.id.iv_userhead).setOnClickListener(new ClickListener(R.id.iv_userhead));
        contentView.findViewById(R.id.ll_username_or_hint).setOnClickListener(new ClickListener(R.id.ll_username_or_hint));
        contentView.findViewById(R.id.iv_settings).setOnClickListener(new ClickListener(R.id.iv_settings));

        contentView.findViewById(R.id.fl_bill).setOnClickListener(new ClickListener(R.id.fl_bill));
        contentView.findViewById(R.id.fl_reservation).setOnClickListener(new ClickListener(R.id.fl_reservation));
        contentView.findViewById(R.id.fl_need).setOnClickListener(new ClickListener(R.id.fl_need));

        //签到领积分
        contentView.findViewById(R.id.ll_point).setOnClickListener(new ClickListener(R.id.ll_point));

        //artwall商城
        contentView.findViewById(R.id.tv_account).setOnClickListener(new ClickListener(R.id.tv_account));
        contentView.findViewById(R.id.tv_transaction_record).setOnClickListener(new ClickListener(R.id.tv_transaction_record));
        contentView.findViewById(R.id.tv_custom).setOnClickListener(new ClickListener(R.id.tv_custom));
        contentView.findViewById(R.id.tv_order).setOnClickListener(new ClickListener(R.id.tv_order));
        contentView.findViewById(R.id.tv_receive_address).setOnClickListener(new ClickListener(R.id.tv_receive_address));
        contentView.findViewById(R.id.tv_collect_scan).setOnClickListener(new ClickListener(R.id.tv_collect_scan));
        contentView.findViewById(R.id.tv_collect_good).setOnClickListener(new ClickListener(R.id.tv_collect_good));

        //我的画板
        contentView.findViewById(R.id.tv_draw).setOnClickListener(new ClickListener(R.id.tv_draw));
        contentView.findViewById(R.id.tv_opus).setOnClickListener(new ClickListener(R.id.tv_opus));
        contentView.findViewById(R.id.tv_huaga).setOnClickListener(new ClickListener(R.id.tv_huaga));
        contentView.findViewById(R.id.tv_collect).setOnClickListener(new ClickListener(R.id.tv_collect));
        contentView.findViewById(R.id.tv_draft).setOnClickListener(new ClickListener(R.id.tv_draft));
        contentView.findViewById(R.id.tv_auth).setOnClickListener(new ClickListener(R.id.tv_auth));
        contentView.findViewById(R.id.tv_intro).setOnClickListener(new ClickListener(R.id.tv_intro));
        contentView.findViewById(R.id.tv_track).setOnClickListener(new ClickListener(R.id.tv_track));

        //关注
        contentView.findViewById(R.id.ll_attention).setOnClickListener(new ClickListener(R.id.ll_attention));

        //粉丝
        contentView.findViewById(R.id.ll_fans).setOnClickListener(new ClickListener(R.id.ll_fans));

        //受访
        contentView.findViewById(R.id.ll_interview).setOnClickListener(new ClickListener(R.id.ll_interview));

        //签到
        v_sign.setSignListener(new SignView.SignListener() {
            @Override
            public void signed() {

                // getActivity() returns null once the fragment is detached, so the callback stops
                // before it reads user info or touches views.
                if (getActivity() == null) {
                    return;
                }

                LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(getActivity());
                if (userInfo == null) {//未登录
                    return;
                }
                // Parses the stored point string, treating empty as 0, and adds one. For example,
                // "12" becomes 13 and is shown as "13". Text that is not an integer, such as
                // "12.5", makes Integer.parseInt throw NumberFormatException here.
                int point_num;
                if (TextUtils.isEmpty(userInfo.getPoint())) {
                    point_num = 0;//当前用户的积分
                } else {
                    point_num = Integer.parseInt(userInfo.getPoint());
                }
                point_num++;
                String str_point_num = String.valueOf(point_num);
                tv_point.setText(str_point_num);//更新签到界面的积分显示
                // Writes the new value onto the userInfo object that was returned. This method
                // does not call GlobalInfoManager.updateUserInfo, unlike the refresh path.
                userInfo.setPoint(str_point_num);//更新本地user信息中的积分

                showShortToast("签到成功~积分+1");
            }
        });
    }

    //未认证，显示跳转到认证的dailog提示框
    private void showGotoAuthDialog() {

        // Shown when a signed-in user who is not verified taps bill or reservation. Cancel only
        // closes the dialog, and confirm opens MyAuthActivity.
        final MaterialDialog dialog = new MaterialDialog(getActivity());
        dialog.setTitle("提示");
        dialog.setMessage("只有认证成为画师，才可以使用该功能");
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        dialog.setPositiveButton("去认证", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closes the dialog before starting the next activity, so it is no longer showing
                // when the verification screen opens.
                dialog.dismiss();
                startActivity(new Intent(getActivity(), MyAuthActivity.class));
            }
        });
        dialog.show();
    }

    /**
     * Refreshes the signed-in user from the server. It returns early when there is no user or a
     * spin is running, starts the spin, and posts the userid. On success it redraws the header and
     * saves the parsed data with GlobalInfoManager.updateUserInfo.
     */
    private void updateUserInfo() {

        if (getActivity() == null || GlobalInfoManager.getUserInfo(getActivity()) == null) {//未登录不更新用户信息
            return;
        }
        // Taps during the one-second spin are dropped. After the spin ends, a tap can send another
        // request whether or not the earlier one has answered.
        if (isAnimRunning) {//动画执行过程中不接受操作
            return;
        }
        anim.start();
        RequestParams params = new RequestParams();
        // Reads the user again after the guard above has confirmed it is non-null. The request
        // body carries only the userid.
        String userid = GlobalInfoManager.getUserInfo(getActivity()).getUserid();
        params.put("userid", userid);
        AsyncHttpClientUtil.post(getActivity(), "https://api.backend.example/AndroidApi/user.php?m=change", params, new ResponseHandler(getActivity(), false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject jsonObject) throws JSONException {
                // The response can arrive after the fragment has detached. Checking for a null
                // activity prevents use of a missing context and stops the stale data from being
                // saved.
                if (getActivity() == null) {
                    return;
                }
                // getJSONObject throws JSONException when "data" is missing or is not an object.
                // The method declares that exception, so it passes to the caller in
                // ResponseHandler.
                JSONObject dataObj = jsonObject.getJSONObject("data");
                Gson gson = new Gson();
                // Gson fills LoginUserInfoDelegate by matching its field names against the keys in
                // the data object. Keys that do not match leave those fields null, which then fall
                // back to phone or "0" below.
                LoginUserInfoDelegate delegate = gson.fromJson(dataObj.toString(), LoginUserInfoDelegate.class);
                //刷新页面
                ImageLoadUtil.setUserHead(delegate.getPortrait(), iv_userhead);
                // Uses the same empty-value fallbacks as onResume. The verification label and the
                // iv_v badge are not touched here, so they change only on the next onResume.
                if (TextUtils.isEmpty(delegate.getNickname())) {
                    tv_username_or_hint.setText(delegate.getPhone());
                } else {
                    tv_username_or_hint.setText(delegate.getNickname());
                }
                if (TextUtils.isEmpty(delegate.getFollow())) {
                    tv_attention_num.setText("0");
                } else {
                    tv_attention_num.setText(delegate.getFollow());
                }
                if (TextUtils.isEmpty(delegate.getFollow_fans())) {
                    tv_fans_num.setText("0");
                } else {
                    tv_fans_num.setText(delegate.getFollow_fans());
                }
                if (TextUtils.isEmpty(delegate.getRespondents())) {
                    tv_interview_num.setText("0");
                } else {
                    tv_interview_num.setText(delegate.getRespondents());
                }

                if (TextUtils.isEmpty(delegate.getPoint())) {
                    tv_point.setText("0");
                } else {
                    tv_point.setText(delegate.getPoint());
                }

                //更新本地数据
                GlobalInfoManager.updateUserInfo(getActivity(), delegate);
                // Confirms the refresh after the local store has been updated. If the request
                // fails, this toast is not shown.
                showShortToast("已更新用户信息~");
            }

            // Overrides onFinish with an empty body, so the request adds nothing once it ends.
            @Override
            public void onFinish() {}
        });
    }

    /**
     * Builds the refresh spin: one linear turn from 0 to 360 degrees in 1000 ms. For example,
     * halfway through, at 500 ms, iv_refresh is rotated by 180 degrees.
     */
    private void initRotateRefreshAnim() {

        anim = ValueAnimator.ofFloat(0f, 360f);
        anim.setDuration(1000);
        anim.setInterpolator(new LinearInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                // ofFloat produces Float values, so the boxed value is cast back to float before
                // setting the rotation.
                float r = (float) animation.getAnimatedValue();
                iv_refresh.setRotation(r);
            }
        });
        // Ties isAnimRunning to the animator's life. Both end and cancel clear the flag, so
        // updateUserInfo can start a spin again either way.
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

                isAnimRunning = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                isAnimRunning = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

                isAnimRunning = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Layout that provides every id looked up in initUi and initAction.
     */
    @Override
    public int getMainLayout() {
        return R.layout.fragment_my;
    }

    /**
     * Stores the id it was built with and switches on that value instead of v.getId(). Each
     * instance therefore acts for exactly one entry.
     */
    class ClickListener implements View.OnClickListener {

        private int id;

        private ClickListener(int id) {

            this.id = id;
        }

        @Override
        public void onClick(View v) {

            // Within this switch, entries that call GlobalInfoManager.getUserInfo before
            // navigating send a missing user to LoginActivity. Entries without that check open
            // their screen whatever the login state.
            switch (id) {
                // With a user, the avatar opens the profile editor. Without one, it opens login.
                case R.id.iv_userhead://点击头像设置信息
                    if (GlobalInfoManager.getUserInfo(getActivity()) == null) {//未登录
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    } else {//已登录
                        startActivity(new Intent(getActivity(), LoginUserInfoActivity.class));
                    }
                    break;
                // With a user, the name row triggers the network refresh and spin instead of
                // opening a screen.
                case R.id.ll_username_or_hint://点击刷新账号信息
                    if (GlobalInfoManager.getUserInfo(getActivity()) == null) {//未登录
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    } else {//已登录
                        updateUserInfo();
                    }
                    break;
                case R.id.iv_settings://点击进入设置页面
                    startActivity(new Intent(getActivity(), SettingsActivity.class));
                    break;
                // Bill needs both a signed-in user and iscard equal to "3". Otherwise it shows the
                // verification dialog. The URL is the mall path for this userid ending in
                // assign/0, while reservation below uses assign/1.
                case R.id.fl_bill://点击订单
                    if (GlobalInfoManager.getUserInfo(getActivity()) == null) {//未登录
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    } else {//已登录
                        if (TextUtils.equals(GlobalInfoManager.getUserInfo(getActivity()).getIscard(), "3")) {//已登录已认证
                            Intent intent = new Intent(getActivity(), BillListActivity.class);
                            intent.putExtra("url", "https://test-mall.backend.example/u/" + GlobalInfoManager.getUserInfo(getActivity()).getUserid() + "/assign/0");
                            startActivity(intent);
                        } else {//已登录未认证
                            showGotoAuthDialog();
                        }
                    }
                    break;
                case R.id.fl_reservation://点击预约
                    if (GlobalInfoManager.getUserInfo(getActivity()) == null) {//未登录
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    } else {//已登录
                        if (TextUtils.equals(GlobalInfoManager.getUserInfo(getActivity()).getIscard(), "3")) {//已登录已认证
                            Intent intent = new Intent(getActivity(), ReservationListActivity.class);
                            intent.putExtra("url", "https://test-mall.backend.example/u/" + GlobalInfoManager.getUserInfo(getActivity()).getUserid() + "/assign/1");
                            startActivity(intent);
                        } else {//已登录未认证
                            showGotoAuthDialog();
                        }
                    }
                    break;
                // Custom needs only login, with no verification check. It passes the mall URL for
                // this userid ending in /need.
                case R.id.fl_need://点击定制
                    if (GlobalInfoManager.getUserInfo(getActivity()) == null) {//未登录
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    } else {//已登录
                        Intent intent = new Intent(getActivity(), CustomListActivity.class);
                        intent.putExtra("url", "https://test-mall.backend.example/u/" + GlobalInfoManager.getUserInfo(getActivity()).getUserid() + "/need");
                        startActivity(intent);
                    }
                    break;
                // Opens the sign-in record whatever the login state.
                case R.id.ll_point:
                    startActivity(new Intent(getActivity(), SignRecordActivity.class));
                    break;
                case R.id.tv_account://我的账号
                    startActivity(new Intent(getActivity(), AccountActivity.class));
                    break;
                // Transaction record and custom projects both require login and pass the mall URL
                // for this userid, ending in /bill and /project respectively.
                case R.id.tv_transaction_record://交易记录
                    if (GlobalInfoManager.getUserInfo(getActivity()) == null) {//未登录
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    } else {//已登录
                        Intent intent = new Intent(getActivity(), TransactionRecordListActivity.class);
                        intent.putExtra("url", "https://test-mall.backend.example/u/" + GlobalInfoManager.getUserInfo(getActivity()).getUserid() + "/bill");
                        startActivity(intent);
                    }
                    break;
                case R.id.tv_custom://定制的项目
                    if (GlobalInfoManager.getUserInfo(getActivity()) == null) {//未登录
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    } else {//已登录
                        Intent intent = new Intent(getActivity(), ProjectListActivity.class);
                        intent.putExtra("url", "https://test-mall.backend.example/u/" + GlobalInfoManager.getUserInfo(getActivity()).getUserid() + "/project");
                        startActivity(intent);
                    }
                    break;
                case R.id.tv_order://我的订单
                    startActivity(new Intent(getActivity(), OrderListActivity.class));
                    break;
                // Address list gets a fixed mall URL with no userid, and it is not gated on login.
                case R.id.tv_receive_address://快递地址
                    Intent intent0 = new Intent(getActivity(), ReceiveAddressListActivity.class);
                    intent0.putExtra("url", "https://test-mall.backend.example/order/address");
                    startActivity(intent0);
                    break;
                case R.id.tv_collect_scan://浏览过的作品
                    startActivity(new Intent(getActivity(), GoodScanActivity.class));
                    break;
                case R.id.tv_collect_good://收藏的作品
                    startActivity(new Intent(getActivity(), GoodCollectListActivity.class));
                    break;
                // Draw and opus pass the current userid and the display name "我", so the shared
                // user-list screens label the owner as the viewer.
                case R.id.tv_draw://我的画画
                    if (GlobalInfoManager.getUserInfo(getActivity()) == null) {//未登录
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    } else {//已登录
                        Intent intent = new Intent(getActivity(), UserDrawListActivity.class);
                        intent.putExtra("userid", GlobalInfoManager.getUserInfo(getActivity()).getUserid());
                        intent.putExtra("username", "我");
                        startActivity(intent);
                    }
                    break;
                case R.id.tv_opus://我的作品
                    if (GlobalInfoManager.getUserInfo(getActivity()) == null) {//未登录
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    } else {//已登录
                        Intent intent = new Intent(getActivity(), UserOpusListActivity.class);
                        intent.putExtra("userid", GlobalInfoManager.getUserInfo(getActivity()).getUserid());
                        intent.putExtra("username", "我");
                        startActivity(intent);
                    }
                    break;
                case R.id.tv_huaga://画框
                    startActivity(new Intent(getActivity(), MyHuagaActivity.class));
                    break;
                case R.id.tv_collect://我的收藏
                    startActivity(new Intent(getActivity(), MyCollectActivity.class));
                    break;
                case R.id.tv_draft://草稿箱
                    startActivity(new Intent(getActivity(), MyDraftActivity.class));
                    break;
                case R.id.tv_auth://进入认证页面
                    startActivity(new Intent(getActivity(), MyAuthActivity.class));
                    break;
                // Builds the intro page URL with NetWorkUtil from the userid and gives it the
                // title 我的简介.
                case R.id.tv_intro://我的简介
                    if (GlobalInfoManager.getUserInfo(getActivity()) == null) {//未登录
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    } else {//已登录
                        Intent intent = new Intent(getActivity(), MyIntroActivity.class);
                        intent.putExtra("title", "我的简介");
                        intent.putExtra("url", NetWorkUtil.getUserIntroWebUrl(GlobalInfoManager.getUserInfo(getActivity()).getUserid()));
                        startActivity(intent);
                    }
                    break;
                case R.id.tv_track://我的足迹
                    startActivity(new Intent(getActivity(), MyTrackActivity.class));
                    break;
                // Attention, fans and visitors all open UserFriendListActivity with the same
                // userid and username. Only the title extra (关注, 粉丝 or 受访) tells them apart.
                case R.id.ll_attention://关注
                    if (GlobalInfoManager.getUserInfo(getActivity()) == null) {//未登录
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    } else {//已登录
                        Intent intent = new Intent(getActivity(), UserFriendListActivity.class);
                        intent.putExtra("userid", GlobalInfoManager.getUserInfo(getActivity()).getUserid());
                        intent.putExtra("title", "关注");
                        intent.putExtra("username", "我");
                        startActivity(intent);
                    }
                    break;
                case R.id.ll_fans://粉丝
                    if (GlobalInfoManager.getUserInfo(getActivity()) == null) {//未登录
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    } else {//已登录
                        Intent intent = new Intent(getActivity(), UserFriendListActivity.class);
                        intent.putExtra("userid", GlobalInfoManager.getUserInfo(getActivity()).getUserid());
                        intent.putExtra("title", "粉丝");
                        intent.putExtra("username", "我");
                        startActivity(intent);
                    }
                    break;
                case R.id.ll_interview://受访
                    if (GlobalInfoManager.getUserInfo(getActivity()) == null) {//未登录
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    } else {//已登录
                        Intent intent = new Intent(getActivity(), UserFriendListActivity.class);
                        intent.putExtra("userid", GlobalInfoManager.getUserInfo(getActivity()).getUserid());
                        intent.putExtra("title", "受访");
                        intent.putExtra("username", "我");
                        startActivity(intent);
                    }
                    break;
            }
        }
    }
}
