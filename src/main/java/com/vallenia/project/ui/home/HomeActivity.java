/*
 * Runs the main tabbed screen. Four fragments declared in the layout stay alive and are switched
 * by hide and show from the bottom bar, starting on the draw tab. A centre button toggles a
 * publish panel that swaps the fragment area for an overlay with two entries, each opening a
 * posting screen. onCreate registers a receiver that forwards push notices to the draw fragment
 * and cart counts to the shop fragment; onDestroy unregisters it. initData sends a version check,
 * and when that request finishes, location tracking starts for a logged-in user who has location
 * permission.
 */
package com.vallenia.project.ui.home;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.bean.Version;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.manager.VersionUpdateManager;
import com.vallenia.project.service.LocationService;
import com.vallenia.project.test.WindowStatusUtils;
import com.vallenia.project.ui.draw.SendDrawActivity;
import com.vallenia.project.ui.opus.SendOpusActivity;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.LogUtil;
import com.vallenia.project.util.PermissionChecker;
import com.vallenia.project.util.ResponseHandler;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabReselectListener;
import com.roughike.bottombar.OnTabSelectListener;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click and touch listener: onClick dispatches by view id, and onTouch
 * plays the press animations on the two panel entries.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    private ImageView iv;
    private BottomBar bottomBar;
    private FrameLayout frameLayout;
    private CoordinatorLayout coordLayout;
    private FragmentManager manager;
    private Fragment fragmentDraw;
    private Fragment fragmentCustom;
    private Fragment fragmentMy;
    private Fragment fragmentShop;
    private View mPanelView;
    private View mWorkLayout;
    private View mPicsLayout;
    private FrameLayout homeLayout;

    private Animation mButtonInAnimation;
    private Animation mButtonInAnimation2;
    private Animation mButtonOutAnimation;
    private Animation mCloseRotateAnimation;

    private Animation mButtonScaleLargeAnimation;
    private Animation mButtonScaleSmallAnimation;
    /**
     * Holds the panel state for the toggle button; every branch of onClick updates it before
     * calling openPanelView or closePanelView, so the two stay in step.
     */
    private boolean isPanelClosed = true;

    private ImageView headIv;

    public static final long TWO_SECOND = 2000;

    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * is always more than two seconds later.
     */
    private long preTime;

    private MessageReceiver mMessageReceiver;
    /**
     * A broadcast must carry this exact action to reach MessageReceiver; its type extra then
     * selects push or cart handling.
     */
    private static final String MESSAGE_RECEIVED_ACTION = "com.atrwall.project.home.HomeActivity.MESSAGE_RECEIVED_ACTION";

    @Override
    protected int getContentLayout() {
        return R.layout.activity_home;
    }

    @Override
    protected void initToolbar() {
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        manager = getSupportFragmentManager();
        // The fragments are declared in the layout, so they are looked up rather than created; the
        // tab listener and MessageReceiver cast and use these references later.
        fragmentDraw = manager.findFragmentById(R.id.fragment_draw);
        fragmentCustom = manager.findFragmentById(R.id.fragment_custom);
        fragmentShop = manager.findFragmentById(R.id.fragment_shop);
        fragmentMy = manager.findFragmentById(R.id.fragment_my);
        iv = (ImageView) findViewById(R.id.home_iv);
        frameLayout = (FrameLayout) findViewById(R.id.fragment_layout);
        coordLayout = (CoordinatorLayout) findViewById(R.id.coord_layout);
        homeLayout = (FrameLayout) findViewById(R.id.home_layout);
        mPanelView = findViewById(R.id.panel);
        headIv = (ImageView) findViewById(R.id.home_addHead);

        mWorkLayout = findViewById(R.id.work_layout);
        mPicsLayout = findViewById(R.id.pics_layout);

        // 给状态栏着色
        WindowStatusUtils.status(this);

        initAnimation();
        initBottomBar();
        // Starts on the draw tab. commitAllowingStateLoss lets the transaction run even after
        // state has been saved, at the cost that this visibility change may not be restored.
        manager.beginTransaction().
                hide(fragmentCustom).
                hide(fragmentShop).
                hide(fragmentMy).
                show(fragmentDraw).
                commitAllowingStateLoss();
    }

    @Override
    protected void initData() {
        checkNewVersion();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the avatar on every resume, so a login or logout made in another screen shows
        // when the user comes back.
        LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(this);
        if (userInfo == null) {
            headIv.setImageResource(R.mipmap.default_avatar);
        } else {
            ImageLoadUtil.setUserHead(userInfo.getPortrait(), headIv);
        }
    }

    private void requestLocation() {
        // 没登录就不定位
        if (GlobalInfoManager.getUserInfo(this) == null) return;
        LogUtil.d(this, "requestLocation", "isLackLocationPermission() = " + isLackLocationPermission());
        // 已有定位权限才启动定位服务
        if (!isLackLocationPermission()) {
            startService(new Intent(this, LocationService.class));
        }
    }

    /**
     * Delegates to PermissionChecker with both the fine and coarse location permissions; a true
     * result means requestLocation skips starting the service.
     */
    private boolean isLackLocationPermission() {
        PermissionChecker permissionChecker = new PermissionChecker(this);
        return permissionChecker.isLackPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Override
    protected void initAction() {
        iv.setOnClickListener(this);
        mPanelView.setOnClickListener(this);
        mWorkLayout.setOnClickListener(this);
        mPicsLayout.setOnClickListener(this);
        // The touch listeners return false, so these views still receive the click that onClick
        // handles after the press animation.
        mWorkLayout.setOnTouchListener(this);
        mPicsLayout.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            // The centre button toggles the panel. Tapping the panel background closes it, and
            // each entry closes it and then opens its posting screen with a page address in the
            // url extra.
            case R.id.home_iv:
                if (isPanelClosed) {
                    isPanelClosed = false;
                    openPanelView();
                } else {
                    isPanelClosed = true;
                    closePanelView();
                }
                break;
            case R.id.panel:
                isPanelClosed = true;
                closePanelView();
                break;
            case R.id.pics_layout:
                isPanelClosed = true;
                closePanelView();
                intent = new Intent(this, SendOpusActivity.class);
                intent.putExtra("url", "http://test-mall.shop.example/copys_add_choice");
                startActivity(intent);
                break;
            case R.id.work_layout:
                isPanelClosed = true;
                closePanelView();
                intent = new Intent(this, SendDrawActivity.class);
                intent.putExtra("url", "http://test-mall.shop.example/painting_add");
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.startAnimation(mButtonScaleLargeAnimation);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.startAnimation(mButtonScaleSmallAnimation);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.clearAnimation();
                    }
                }, 150);
                break;
        }
        return false;
    }

    /**
     * Shows the panel, animates the two entries in with separate animations and rotates the
     * button. It then hides the fragment area and coordinator layout, leaving home_layout as the
     * visible content, and changes the button icon to close.
     */
    private void openPanelView() {
        mPanelView.setVisibility(View.VISIBLE);

        mWorkLayout.startAnimation(mButtonInAnimation);
        mPicsLayout.startAnimation(mButtonInAnimation2);
        iv.startAnimation(mCloseRotateAnimation);
        frameLayout.setVisibility(View.GONE);
        coordLayout.setVisibility(View.GONE);
        homeLayout.setVisibility(View.VISIBLE);
        iv.setImageResource(R.mipmap.ic_close);
    }

    /**
     * Animates both entries out but does not hide the panel here; the out-animation listener hides
     * it when the animation ends, so the panel stays visible while the entries leave.
     */
    private void closePanelView() {
        mWorkLayout.startAnimation(mButtonOutAnimation);
        mPicsLayout.startAnimation(mButtonOutAnimation);
        frameLayout.setVisibility(View.VISIBLE);
        coordLayout.setVisibility(View.VISIBLE);
        homeLayout.setVisibility(View.GONE);
        iv.setImageResource(R.mipmap.ic_send);
    }

    // panel 动画
    private void initAnimation() {
        mButtonInAnimation = AnimationUtils.loadAnimation(this, R.anim.button_in);
        mButtonInAnimation2 = AnimationUtils.loadAnimation(this, R.anim.button_in2);
        mButtonOutAnimation = AnimationUtils.loadAnimation(this, R.anim.button_out);
        mButtonScaleLargeAnimation = AnimationUtils.loadAnimation(this, R.anim.button_scale_to_large);
        mButtonScaleSmallAnimation = AnimationUtils.loadAnimation(this, R.anim.button_scale_to_small);
        mCloseRotateAnimation = AnimationUtils.loadAnimation(this, R.anim.close_rotate);
        // Both entries share this single animation instance, and its end callback is what finally
        // sets the panel to GONE.
        mButtonOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mPanelView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    // 底部导航栏的初始化
    private void initBottomBar() {
        bottomBar = (BottomBar) findViewById(R.id.bottomBar);
        // Each tab hides the other three fragments and shows its own, keeping all four alive so
        // that their state, such as the shop WebView page, survives tab switches.
        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(@IdRes int tabId) {
                switch (tabId) {
                    case R.id.bottombar_draw:
                        manager.beginTransaction().
                                hide(fragmentCustom).
                                hide(fragmentShop).
                                hide(fragmentMy).
                                show(fragmentDraw).
                                commitAllowingStateLoss();
                        break;
                    case R.id.bottombar_custom:
                        manager.beginTransaction().
                                hide(fragmentDraw).
                                hide(fragmentShop).
                                hide(fragmentMy).
                                show(fragmentCustom).
                                commitAllowingStateLoss();
                        break;
                    case R.id.bottombar_shop:
                        manager.beginTransaction().
                                hide(fragmentDraw).
                                hide(fragmentCustom).
                                hide(fragmentMy).
                                show(fragmentShop).
                                commitAllowingStateLoss();
                        break;
                    case R.id.bottombar_my:
                        manager.beginTransaction().
                                hide(fragmentDraw).
                                hide(fragmentCustom).
                                hide(fragmentShop).
                                show(fragmentMy).
                                commitAllowingStateLoss();
                        break;
                }
            }
        });
        // Reselecting the current tab does nothing.
        bottomBar.setOnTabReselectListener(new OnTabReselectListener() {
            @Override
            public void onTabReSelected(@IdRes int tabId) {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate, so the receiver can fire before initUi assigns the
        // fragments; this is why onReceive checks them for null.
        registerMessageReceiver();  // used for receive msg
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; the receiver is removed before the activity is
        // destroyed.
        unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    // 注册一个广播消息
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Sets the filter priority to IntentFilter.SYSTEM_HIGH_PRIORITY.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);// 设置优先级1000
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Type push marks a new message on the draw fragment. Type cart passes the cartNum
            // extra to the shop fragment, which updates its badge only while attached. Any other
            // type is ignored.
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String type = intent.getStringExtra("type");
                if (TextUtils.equals(type, "push")) {
                    if (fragmentDraw != null) {
                        ((FragmentDraw) fragmentDraw).hasNewMessage();
                    }
                } else if (TextUtils.equals(type, "cart")) {
                    if (fragmentShop != null) {
                        String cartNum = intent.getStringExtra("cartNum");
                        ((FragmentShop) fragmentShop).changeCartNum(cartNum);
                    }
                }
            }
        }
    }

    // 检查更新
    private void checkNewVersion() {
        RequestParams params = new RequestParams();
        // Sends the platform name and this build's version code, read from string resources, as
        // form parameters.
        params.put("type","Android");
        params.put("versioncode",getResources().getString(R.string.version_code));
        AsyncHttpClientUtil.post(this, "https://api.shop.example/AndroidApi/other.php?m=updata", params, new ResponseHandler(this, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject jsonObject) throws JSONException {
                // String.valueOf turns the data value into text, so an empty data string stops
                // here. A missing data key makes get throw JSONException.
                if (TextUtils.isEmpty(String.valueOf(jsonObject.get("data")))) return;
                Version version = new Gson().fromJson(jsonObject.getJSONObject("data").toString(), Version.class);
                // A parsed remote version code of 23 or less stops here, so VersionUpdateManager
                // runs only for higher codes. A non-numeric code makes parseInt throw
                // NumberFormatException.
                if (Integer.parseInt(version.getVersioncode()) <= 23) return;
                VersionUpdateManager manager = new VersionUpdateManager(HomeActivity.this, version);
                manager.checkVersion(false);
            }

            @Override
            public void onFinish() {
                // Location startup is chained to the end of the version request rather than
                // started in onResume, so it runs once per initData call.
                requestLocation();
            }
        });
    }

    // 两秒内按两次返回键退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For example, a press at 10000 ms with preTime 5000 gives 5000, which is more than 2000,
        // so the toast shows and preTime becomes 10000. A second press at 11500 gives 1500, so
        // finish runs and the event still goes on to super.onKeyDown. Other keys go straight to
        // super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currTime = new Date().getTime();
            long diffTime = currTime - preTime;
            if (diffTime > TWO_SECOND) {
                Toast.makeText(getApplicationContext(), "再按一次退出应用", Toast.LENGTH_SHORT).show();
                preTime = currTime;
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
