/*
 * Hosts two web tabs in a ViewPager with a TabLayout. The tabs are FragementPersonal at index 0
 * and FragmentMechanism at index 1, and pos tracks which one is showing. The city label is filled
 * by a location lookup on a worker thread, with the result delivered through handler. The select
 * button opens FindSelectActivity with a request code chosen from pos. The result is routed to
 * whichever child registered its listener. The organisation page shows or hides the select button
 * through handler messages. onDestroy clears and nulls handler, and each worker thread reads it
 * into a local and drops its result when it is null.
 */
package com.vallenia.project.testfind;

import android.Manifest;
import android.app.Activity;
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
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseFragment;
import com.vallenia.project.test.ListVpAdapter;
import com.vallenia.project.test.location.SelfDialog;
import com.vallenia.project.test.location.WarningDialog;
import com.vallenia.project.test.search.LocationUtils;
import com.vallenia.project.util.PermissionChecker;

import java.util.ArrayList;
import java.util.List;

public class FragmentFind extends BaseFragment implements View.OnClickListener {

    private TabLayout tabLayout;
    private ViewPager vp;

    private List<Fragment> fragments;

    /**
     * The titles are in the same order as the fragments added in initData, so index 0 is the
     * personal tab and index 1 the organisation tab, matching the pos checks in onClick.
     */
    private String[] titles={"个人","机构"};
    private TextView tv_select;

    /**
     * The pager and tab listeners keep this up to date. onClick reads it to choose the select
     * screen's title and request code.
     */
    private int pos=0;

    private LinearLayout ll_city;
    private TextView cityTv;

    /**
     * The permission-result and GPS-settings paths call this directly without a null check, so it
     * must be set before ll_city is tapped.
     */
    public OnCityClickListener listener;

    //个人选择刷新
    public onPersonClickListener personalClickListener;

    //机构选择刷新
    public onMechanismClickListener mechanismClickListener;

    @Override
    protected int getMainLayout() {
        return R.layout.fragment_find;
    }

    @Override
    protected void initUi() {

        fragments=new ArrayList<>();

        tv_select = (TextView) contentView.findViewById(R.id.tv_select);


        ll_city = (LinearLayout) contentView.findViewById(R.id.ll_city);
        cityTv = (TextView) contentView.findViewById(R.id.tv_city);

        tabLayout = (TabLayout) contentView.findViewById(R.id.tablayout);
        vp = (ViewPager) contentView.findViewById(R.id.vp);

        initPermissionChecker();

        // During a drag, onPageScrolled reports the left-hand page, so pos can briefly hold that
        // index. onPageSelected then sets the page that is settling.
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                pos=position;
            }

            @Override
            public void onPageSelected(int position) {
                pos=position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Tapping a tab, or tapping it again, moves the pager to that tab's index.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pos=tab.getPosition();
                vp.setCurrentItem(pos);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                pos=tab.getPosition();
                vp.setCurrentItem(pos);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Message codes: what 1 shows the select button and what 2 hides it. Any other value is a
     * location result carrying the city under the key cnBylocation. The worker thread sends a
     * plain new Message, whose what defaults to 0, so it lands in the last branch.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){
                tv_select.setVisibility(View.VISIBLE);
            }else if(msg.what==2){
                tv_select.setVisibility(View.GONE);
            }else {
                String cnBylocation = msg.getData().getString("cnBylocation");

                cityTv.setText(cnBylocation);
            }
        }
    };

    @Override
    protected void initData() {

        // Passing this lets each child register its filter listener without looking up its parent.
        FragementPersonal personalFragment=new FragementPersonal(this);
        FragmentMechanism mechanismFragment=new FragmentMechanism(this);

        fragments.add(personalFragment);
        fragments.add(mechanismFragment);

        ListVpAdapter adapter=new ListVpAdapter(getChildFragmentManager(),fragments,titles);
        vp.setAdapter(adapter);
        // setupWithViewPager builds the tabs from the adapter, and MODE_FIXED spreads the two tabs
        // across the width.
        tabLayout.setupWithViewPager(vp);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        tabLayout.post(new Runnable() {
            @Override
            public void run() {
            }
        });

        // The page callback arrives on a WebView background thread, so view changes go through
        // handler. "1" shows the select button, "2" hides it, and any other value is ignored.
        mechanismFragment.setSelectClickListener(new FragmentMechanism.OnSelectClickListener() {
            @Override
            public void selectValue(String result) {
                if(TextUtils.equals(result,"1")){
                    if(handler!=null)
                    handler.sendEmptyMessage(1);
                }else if(TextUtils.equals(result,"2")){
                    if(handler!=null)
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Removes pending messages and posted runnables, then nulls the handler so any worker
        // thread that finishes later skips its delivery.
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
            handler=null;
        }
        super.onDestroy();
    }

    /**
     * The request codes 0x65 to 0x68 are distinct so the result callbacks can tell the permission,
     * settings and two select requests apart.
     */
    private static final int PERMISSION_RESULT = 0x65;
    private static final int CHECK_GPS_STATUS_RESULT = 0x66;
    /**
     * Runs at startup and only reports the current state; it never asks for permission. Missing
     * permission or disabled providers each show a fixed label. Otherwise the city is looked up on
     * a new thread and sent to handler.
     */
    private void initPermissionChecker()
    {
        PermissionChecker mPermissionChecker = new PermissionChecker(getContext());
        if (mPermissionChecker.isLackPermissions(Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION))
        {
            cityTv.setText("未定位");
        }else {

            boolean gpsStatus = checkWifiAndGpsStatus();
            if(!gpsStatus){
                cityTv.setText("未开启");
            }else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The lookup runs off the main thread, and its result reaches cityTv only
                        // through the handler message.
                        final String cnBylocation = LocationUtils.getCNBylocation(getContext());
                        Message message=new Message();
                        Bundle bundle=new Bundle();
                        bundle.putString("cnBylocation",cnBylocation);
                        message.setData(bundle);
                        // Reading handler once into a local prevents a null dereference if
                        // onDestroy nulls it between the check and the send.
                        Handler h = handler;
                        if(h!=null)
                        h.sendMessage(message);
                    }
                }).start();
            }
        }
    }


    /**
     * User-triggered path. It requests the location permissions if they are missing, whose answer
     * arrives in onRequestPermissionsResult. If they are granted but providers are off, it offers
     * the GPS dialog. If both providers are on, it does nothing further.
     */
    public void cityLayoutListener(){
        //权限检查
        PermissionChecker mPermissionChecker = new PermissionChecker(getContext());
        if (mPermissionChecker.isLackPermissions(Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION))
        {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION
                    , Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_RESULT);
        }else {
            boolean gpsStatus = checkWifiAndGpsStatus();
            if(!gpsStatus){
                startGPSDialog();
            }

        }
    }


    @Override
    protected void initAction() {

        tv_select.setOnClickListener(this);
        ll_city.setOnClickListener(this);

    }
    private static final int CHECK_PERSONAL_SELECT=0x67;
    private static final int CHECK_MECHANISM_SELECT=0x68;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_city:
                cityLayoutListener();
                break;
            case R.id.tv_select:

                // Both tabs open the same activity. Only the title and request code differ, and
                // the request code decides which child's listener receives the result. A pos
                // outside 0 and 1 opens nothing.
                if(pos==0){
                    Intent intent=new Intent(getContext(),FindSelectActivity.class);
                    intent.putExtra("title","个人选择");
                    startActivityForResult(intent,CHECK_PERSONAL_SELECT);
                }else if(pos==1){
                    Intent intent=new Intent(getContext(),FindSelectActivity.class);
                    intent.putExtra("title","机构选择");
                    startActivityForResult(intent,CHECK_MECHANISM_SELECT);
                }

                break;
        }
    }

    public void setOnCityClickListener(OnCityClickListener listener){
        this.listener=listener;
    }

    /**
     * Writes the city label directly, so it must be called after initUi has found cityTv.
     */
    public  void setData(String data){
        cityTv.setText(data);
    }

    public interface OnCityClickListener{
        public void cityData(String city);
    }

    public interface onPersonClickListener{
        public void personalData(String city,String education,String work,String workYear,String salary);
    }

    public interface onMechanismClickListener{
        public void mechanismData(String city,String education,String work,String workYear,String salary);
    }

    /**
     * The settings screen is started for a result, so returning from it re-checks the providers in
     * onActivityResult.
     */
    private void startGPSDialog(){
        final WarningDialog warningDialog = new WarningDialog(getContext());
        warningDialog.setTitle("您的GPS尚未开启");
        warningDialog.setMessage("请去设置界面开启GPS");
        warningDialog.setYesOnclickListener("去设置", new SelfDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, CHECK_GPS_STATUS_RESULT);
                warningDialog.dismiss();
            }
        });
        warningDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the location permission request is handled. Unlike the startup path, the outcome
        // goes to listener instead of cityTv.
        switch (requestCode){
            case PERMISSION_RESULT:
                PermissionChecker permissionChecker = new PermissionChecker(getContext());
                if (permissionChecker.isLackPermissions(Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION))
                {
                    listener.cityData("未定位");
                }else {
                    boolean gpsStatus = checkWifiAndGpsStatus();
                    if(!gpsStatus){
                        listener.cityData("未开启");
                    }else {
                        //启动定位成功
                        loadCityForListener();
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The settings screen's result code is not used; the providers are queried again directly.
        if(requestCode==CHECK_GPS_STATUS_RESULT){
            boolean gpsStatus = checkWifiAndGpsStatus();
            if(!gpsStatus){
                listener.cityData("未开启");
            }else {
                //启动定位成功
                loadCityForListener();
            }
        }else if(resultCode==Activity.RESULT_OK&&requestCode==CHECK_PERSONAL_SELECT){

            // These keys match the extras set in FindSelectActivity's JSInterface.search. A
            // cancelled screen is not RESULT_OK and falls through every branch.
            String city = data.getStringExtra("city");
            String education = data.getStringExtra("education");
            String work = data.getStringExtra("work");
            String workYear = data.getStringExtra("workYear");
            String salary = data.getStringExtra("salary");


            // This reaches the listener that FragementPersonal.initAction registered.
            personalClickListener.personalData(city,education,work,workYear,salary);


        }else if(resultCode==Activity.RESULT_OK&&requestCode==CHECK_MECHANISM_SELECT){

            String city = data.getStringExtra("city");
            String education = data.getStringExtra("education");
            String work = data.getStringExtra("work");
            String workYear = data.getStringExtra("workYear");
            String salary = data.getStringExtra("salary");

            // This reaches the listener that FragmentMechanism.initAction registered.
            mechanismClickListener.mechanismData(city,education,work,workYear,salary);
        }
    }

    public void setOnPersonalClickListener(onPersonClickListener listener){
        this.personalClickListener=listener;
    }

    public void setOnMechanismClickListener(onMechanismClickListener listener){
        this.mechanismClickListener=listener;
    }

    private void loadCityForListener() {
        // The context is captured on the calling thread, so the worker does not call getContext
        // later. The result is posted back through handler, so listener.cityData runs on the
        // handler's thread.
        final Context context = getContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String location = LocationUtils.getCNBylocation(context);
                Handler h = handler;
                if(h!=null)
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.cityData(location);
                    }
                });
            }
        }).start();
    }

    /**
     * Returns true only when both the GPS and network providers are enabled; with only one of them
     * on, the result is false. It needs an attached activity to reach the location service.
     */
    public boolean checkWifiAndGpsStatus() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService
                (Context.LOCATION_SERVICE);
        boolean isGPSProvider = locationManager.
                isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        boolean isNETWORKProvider = locationManager.isProviderEnabled
                (LocationManager.NETWORK_PROVIDER);
        if(isGPSProvider && isNETWORKProvider){
            return true;
        }
        return false;
    }
}
