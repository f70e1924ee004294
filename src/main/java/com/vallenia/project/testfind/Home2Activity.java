/*
 * The four tab fragments come from the layout once and are kept in bar order in tabs. showTab
 * hides all of them but one in a single transaction. The broadcast receiver is registered in
 * onCreate and unregistered in onDestroy. Location starts only after the version request ends, and
 * only for a logged-in user. The back key has to be pressed twice within two seconds to finish the
 * screen.
 */
package com.vallenia.project.testfind;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.Toast;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.bean.Version;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.manager.VersionUpdateManager;
import com.vallenia.project.service.LocationService;
import com.vallenia.project.test.FragmentDraw2;
import com.vallenia.project.test.WindowStatusUtils;
import com.vallenia.project.ui.home.FragmentMy;
import com.vallenia.project.ui.home.FragmentShop;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.ImageLoadUtil;
import com.vallenia.project.util.NetWorkUtil;
import com.vallenia.project.util.PermissionChecker;
import com.vallenia.project.util.ResponseHandler;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen, reached from the launch sequence and stacked under screens opened from a push.
 * A bottom bar switches between the drawing home (FragmentDraw2), discover (FragmentFind), the
 * shop and my page. It keeps the city shown by the drawing and discover tabs in step, passes the
 * cart count broadcast to the shop tab, checks for a new version and starts the location service.
 */
public class Home2Activity extends BaseActivity {
    private BottomBar bottomBar;
    private FragmentManager manager;
    private FragmentDraw2 fragmentDraw;
    private FragmentFind fragmentFind;
    private Fragment fragmentShop;
    private Fragment fragmentMy;
    /**
     * Holds draw, find, shop and my in bottom-bar order. showTab hides each entry that is not the
     * one it shows.
     */
    private Fragment[] tabs;

    private ImageView headIv;

    /**
     * This is in milliseconds and compared with the gap between two back presses.
     */
    public static final long TWO_SECOND = 2000;

    /**
     * This is the time of the last back press that showed the hint. It starts at 0, so the first
     * press always shows the hint.
     */
    private long preTime;

    private MessageReceiver mMessageReceiver;
    // The action under which the shop screens and the push receiver address the home screen.
    private static final String MESSAGE_RECEIVED_ACTION = "com.atrwall.project.home.HomeActivity.MESSAGE_RECEIVED_ACTION";

    @Override
    protected int getContentLayout() {
        return R.layout.activity_home2;
    }

    @Override
    protected void initToolbar() {
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        manager = getSupportFragmentManager();
        // The fragments are declared in the layout, so they are looked up by id instead of being
        // created. The casts give the types needed for the city callbacks.
        fragmentDraw = (FragmentDraw2) manager.findFragmentById(R.id.fragment_draw2);
        fragmentFind = (FragmentFind) manager.findFragmentById(R.id.fragment_find);
        fragmentShop = manager.findFragmentById(R.id.fragment_shop);
        fragmentMy = manager.findFragmentById(R.id.fragment_my);
        tabs = new Fragment[]{fragmentDraw, fragmentFind, fragmentShop, fragmentMy};
        headIv = (ImageView) findViewById(R.id.home_addHead);

        // 给状态栏着色
        WindowStatusUtils.status(this);

        initBottomBar();
        // Showing the draw tab first hides the other three from the start.
        showTab(fragmentDraw);
    }

    @Override
    protected void initAction() {
        // Both tabs report a located city without a null check, and each shows it through
        // setData: the city found in one tab is shown in both.
        fragmentDraw.setOnCityClickListener(new FragmentDraw2.OnCityClickListener() {
            @Override
            public void cityData(String city) {
                setCity(city);
            }
        });
        fragmentFind.setOnCityClickListener(new FragmentFind.OnCityClickListener() {
            @Override
            public void cityData(String city) {
                setCity(city);
            }
        });
    }

    @Override
    protected void initData() {
        checkNewVersion();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user is read again on every resume, so a login or logout made on another screen
        // changes the head image on return.
        LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(this);
        if (userInfo == null) {
            headIv.setImageResource(R.mipmap.default_avatar);
        } else {
            ImageLoadUtil.setUserHead(userInfo.getPortrait(), headIv);
        }
    }

    /**
     * The city goes to both tabs, including the one that reported it.
     */
    private void setCity(String city) {
        fragmentDraw.setData(city);
        fragmentFind.setData(city);
    }

    private void requestLocation() {
        // 没登录就不定位
        if (GlobalInfoManager.getUserInfo(this) == null) return;
        // 已有定位权限才启动定位服务
        if (!new PermissionChecker(this).isLackPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)) {
            startService(new Intent(this, LocationService.class));
        }
    }

    // 底部导航栏的初始化
    private void initBottomBar() {
        bottomBar = (BottomBar) findViewById(R.id.bottomBar);
        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(@IdRes int tabId) {
                switch (tabId) {
                    case R.id.bottombar_draw:
                        showTab(fragmentDraw);
                        break;
                    case R.id.bottombar_find:
                        showTab(fragmentFind);
                        break;
                    case R.id.bottombar_shop:
                        showTab(fragmentShop);
                        break;
                    case R.id.bottombar_my:
                        showTab(fragmentMy);
                        break;
                }
            }
        });
    }

    private void showTab(Fragment fragment) {
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment tab : tabs) {
            if (tab != fragment) {
                transaction.hide(tab);
            }
        }
        // commitAllowingStateLoss lets a tab switch made after the state is saved go through
        // instead of throwing. That switch is then lost if the activity is recreated.
        transaction.show(fragment).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registering here pairs with the unregister in onDestroy, so the receiver lives exactly
        // as long as the activity.
        registerMessageReceiver();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    // 注册一个广播消息
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority only matters for ordered broadcasts, where this receiver is among the first to
        // get them.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the cart type is acted on; other types under this action are ignored.
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String type = intent.getStringExtra("type");
                // The cart count sent by the shop screens is shown on the shop tab.
                if (TextUtils.equals(type, "cart") && fragmentShop != null) {
                    ((FragmentShop) fragmentShop).changeCartNum(intent.getStringExtra("cartNum"));
                }
            }
        }
    }

    // 检查更新
    private void checkNewVersion() {
        RequestParams params = new RequestParams();
        params.put("type", "Android");
        params.put("versioncode", getResources().getString(R.string.version_code));
        AsyncHttpClientUtil.post(this, NetWorkUtil.GET_VERSION, params, new ResponseHandler(this, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject jsonObject) throws JSONException {
                // Only an empty string under data stops here. Any object is parsed into Version
                // and handed to VersionUpdateManager with checkVersion(false).
                if (TextUtils.isEmpty(String.valueOf(jsonObject.get("data")))) return;
                Version version = new Gson().fromJson(jsonObject.getJSONObject("data").toString(), Version.class);
                new VersionUpdateManager(Home2Activity.this, version).checkVersion(false);
            }

            @Override
            public void onFinish() {
                // onFinish runs after success or failure alike, so a failed version check still
                // leads to the location request.
                requestLocation();
            }
        });
    }

    // 两秒内按两次返回键退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currTime = new Date().getTime();
            // For example, a press at 10000 ms with preTime 0 gives a gap above 2000, so the hint
            // shows and preTime becomes 10000. A second press at 11500 gives a gap of 1500, which
            // leads to finish.
            if (currTime - preTime > TWO_SECOND) {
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
