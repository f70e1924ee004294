/*
 * Hosts a four-page pager whose pages are switched by two tab strips bound to the same ViewPager,
 * and shows a city name derived from the device location. initUi binds the views and fills the
 * city label at once, initData builds the page fragments and wires both tab strips, and initAction
 * attaches click handling for the category icon, the city area and the search bar. City lookups
 * run on worker threads and hand their result back through the handler field, either into cityTv
 * or, after a permission request or a return from location settings, to the registered
 * OnCityClickListener. onDestroy clears the handler, so a worker that finishes late sends nothing.
 */
package com.vallenia.project.test;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.test.location.SelfDialog;
import com.vallenia.project.test.location.WarningDialog;
import com.vallenia.project.test.search.LocationUtils;
import com.vallenia.project.testcategory.CategoryActivity;
import com.vallenia.project.ui.search.SearchActivity;
import com.vallenia.project.util.PermissionChecker;
import com.vallenia.project.widget.support.APHeaderView;

import java.util.ArrayList;
import java.util.List;

public class FragmentDraw2 extends BaseFragment implements View.OnClickListener {

    /**
     * Page fragments in tab order; filled by initFragment and passed to ListVpAdapter together
     * with titles, so both must stay the same length and order.
     */
    private List<Fragment> fragments;
    /**
     * Tab titles, one per page; there are four because initFragment adds exactly four fragments.
     */
    private String[] titles = new String[] { "首页", "知识", "集锦", "画夹" };
    private ViewPager mVp;
    private TabLayout tabLayout1;
    private TabLayout tabLayout2;
    /**
     * Header view shared with every page fragment; initFragment hands it to each one.
     */
    private APHeaderView mHeaderView;
    /**
     * Shows either a city name or a status text, written by initPermissionChecker, by
     * handleMessage or by setData.
     */
    private TextView cityTv;
    private LinearLayout city_layout;
    private ImageView selectIv;
    private LinearLayout ll_search;//搜索

    @Override
    protected int getMainLayout() {
        return R.layout.fragment_draw2;
    }

    @Override
    protected void initUi() {
        mVp = (ViewPager) contentView.findViewById(R.id.vp);
        tabLayout1 = (TabLayout) contentView.findViewById(R.id.t1);
        tabLayout2 = (TabLayout) contentView.findViewById(R.id.t2);
        mHeaderView = (APHeaderView) contentView.findViewById(R.id.alipay_header);
        cityTv = (TextView) contentView.findViewById(R.id.city_tv);
        city_layout = (LinearLayout) contentView.findViewById(R.id.city_layout);
        ll_search = (LinearLayout) contentView.findViewById(R.id.ll_search);
        selectIv = (ImageView) contentView.findViewById(R.id.select_iv);
        // Runs last because it writes cityTv, which must already be bound by the lines above.
        initPermissionChecker();
    }

    @Override
    protected void initData() {
        // initFragment needs mHeaderView, so this relies on initUi having run first.
        fragments = new ArrayList<>();
        initFragment();

        // There are four pages and a limit of 4 covers the three pages other than the current one,
        // so once created no page is torn down when the user swipes away from it.
        mVp.setOffscreenPageLimit(4);//viewpager是会预加载
        ListVpAdapter adapter = new ListVpAdapter(getChildFragmentManager(), fragments, titles);
        mVp.setAdapter(adapter);
        // Both strips are bound to the same pager, so picking a tab in either moves the pager and
        // both strips follow the current page.
        tabLayout1.setupWithViewPager(mVp);
        tabLayout1.setTabMode(TabLayout.MODE_FIXED);

        tabLayout2.setupWithViewPager(mVp);
        tabLayout2.setTabMode(TabLayout.MODE_FIXED);
    }

    @Override
    protected void initAction() {
        selectIv.setOnClickListener(this);
        city_layout.setOnClickListener(this);
        ll_search.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the three views registered in initAction send clicks here, so only their ids need
        // cases.
        switch (v.getId()) {
            case R.id.select_iv:
                startActivity(new Intent(getActivity(), CategoryActivity.class));
                break;

            case R.id.city_layout:
                cityLayoutListener();
                break;
            case R.id.ll_search://搜索 
                startActivity(new Intent(getActivity(),SearchActivity.class));
                break;
        }
    }

    /************************city_layout********************************/

    public void cityLayoutListener() {
        // When the checker reports missing location permission, both fine and coarse are
        // requested; the answer arrives in onRequestPermissionsResult under PERMISSION_RESULT.
        PermissionChecker permissionChecker = new PermissionChecker(getContext());
        if (permissionChecker.isLackPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, PERMISSION_RESULT);
        } else {
            // With permission present, the settings dialog is shown when checkWifiAndGpsStatus
            // reports that either the GPS or the network provider is off.
            if (checkWifiAndGpsStatus()) {
            } else {
                startGPSDialog();
            }
        }
    }

    /**
     * Request codes that route the two asynchronous results: 101 goes to
     * onRequestPermissionsResult and 102 goes to onActivityResult.
     */
    private static final int PERMISSION_RESULT = 101;
    private static final int CHECK_GPS_STATUS_RESULT = 102;

    /**
     * 警告加跳转dialog机制
     */
    private void startGPSDialog() {
        // Declared final so the two click callbacks below can dismiss this same dialog.
        final WarningDialog warningDialog = new WarningDialog(getContext());
        warningDialog.setTitle("您的GPS尚未开启");
        warningDialog.setMessage("请去设置界面开启GPS");
        warningDialog.setYesOnclickListener("去设置", new SelfDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                //跳转到手机原生设置页面
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Started for a result so that coming back from settings re-checks the providers
                // in onActivityResult under CHECK_GPS_STATUS_RESULT.
                startActivityForResult(intent, CHECK_GPS_STATUS_RESULT);
                warningDialog.dismiss();
            }
        });
        warningDialog.setOnCloseClickListener(new WarningDialog.onCloseClickListener() {
            @Override
            public void onCloseClick() {
                warningDialog.dismiss();
            }
        });
        warningDialog.show();
    }

    /**
     * The add order below sets the page order and must match titles; the home page gets the header
     * through a setter, the other three through their constructors.
     */
    private void initFragment() {
        HomePageFragment homepage = new HomePageFragment();
        homepage.setAPHeaderView(mHeaderView);
        KnowledgeFragment knowledge = new KnowledgeFragment(mHeaderView);
        HighlightsFragment highlights = new HighlightsFragment(mHeaderView);
        HuajiaFragment huajia = new HuajiaFragment(mHeaderView);

        fragments.add(homepage);
        fragments.add(knowledge);
        fragments.add(highlights);
        fragments.add(huajia);
    }

    // 初始化城市名称
    private void initPermissionChecker() {
        // Missing permission or a disabled provider sets a status text right away; only when both
        // providers are on does a background lookup start, and its result arrives later through
        // handler.
        PermissionChecker permissionChecker = new PermissionChecker(getContext());
        if (permissionChecker.isLackPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            cityTv.setText("未定位");
        } else {
            if (checkWifiAndGpsStatus()) {
                //=======================耗时操作，放置在子线程==============================//
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The lookup runs off the UI thread; its result is stored under the key
                        // cnByLocation, which handleMessage reads back.
                        String useLocation = LocationUtils.getCNBylocation(getContext());
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("cnByLocation", useLocation);
                        msg.setData(bundle);
                        // handler is cleared in onDestroy
                        Handler currentHandler = handler;
                        // The field is read once into a local, so the null check and the send use
                        // the same reference even if onDestroy nulls the field in between.
                        if (currentHandler != null) {
                            currentHandler.sendMessage(msg);
                        }
                    }
                }).start();
            } else {
                cityTv.setText("未开启");
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String data = msg.getData().getString("cnByLocation");
            cityTv.setText(data);
        }
    };

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Dropping all queued callbacks and messages and then nulling the field keeps both
            // pending and later worker results from reaching views after destruction.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    /**
     * Lets outside code overwrite the city label directly; cityTv must already be bound by initUi.
     */
    public void setData(String data) {
        cityTv.setText(data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_RESULT:
                // Permission is checked again instead of reading grantResults, and every outcome
                // goes to listener rather than cityTv.
                if (new PermissionChecker(getContext()).isLackPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    listener.cityData("未定位");
                } else {
                    if (checkWifiAndGpsStatus()) {
                        // Like initPermissionChecker, this runs the lookup on a worker thread, but
                        // reports through listener, not cityTv.
                        lookUpCityForListener();
                    } else {
                        listener.cityData("未开启");
                    }
                }
                break;
        }
    }

    /**
     * Callback through which the permission and settings flows report either a city name or a
     * status text.
     */
    public interface OnCityClickListener {
        void cityData(String city);
    }

    /**
     * Called directly by the permission and settings flows, so it must be set before the city area
     * is tapped.
     */
    public OnCityClickListener listener;

    public void setOnCityClickListener(OnCityClickListener listener) {
        this.listener = listener;
    }

    /**
     * Context is taken on the calling thread before the worker starts; the result is posted
     * through handler so cityData runs on the handler's thread, and it is dropped if onDestroy has
     * already cleared handler.
     */
    private void lookUpCityForListener() {
        final Context context = getContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String useLocation = LocationUtils.getCNBylocation(context);
                Handler currentHandler = handler;
                if (currentHandler != null) {
                    currentHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.cityData(useLocation);
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CHECK_GPS_STATUS_RESULT:
                // The providers are checked again whatever resultCode the settings screen
                // returned.
                if (checkWifiAndGpsStatus()) {
                    lookUpCityForListener();
                } else {
                    listener.cityData("未开启");
                }
                break;
        }
    }

    /**
     * 检测wifi和GPS设置是否为打开状态
     */
    public boolean checkWifiAndGpsStatus() {
        // Returns true only when both the GPS and the network providers are enabled; for example,
        // GPS on with network off gives false. getActivity() must be non-null, so the fragment has
        // to be attached.
        LocationManager locationManager = ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE));
        boolean isOpenGps = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        boolean isOpenNetwork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (isOpenGps && isOpenNetwork) {
            return true;
        }
        return false;
    }
}
