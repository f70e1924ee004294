/*
 * Lists people in the user's city page by page, with a location banner above the list. The banner
 * depends on location permission and on whether both the GPS and network providers are enabled;
 * when both hold, the city name is resolved on a worker thread and handed to the main thread
 * through handler. The list starts at page 1 through loadFirst, pull-to-refresh reloads page 1,
 * and load-more asks for the page after the last one that loaded, so the page field moves only on
 * a successful response. A tap on a chat entry the adapter reports shows an authentication dialog
 * whose result comes back through onActivityResult.
 */
package com.vallenia.project.testcategory.contacts;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.bean.Friend;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.service.LocationService;
import com.vallenia.project.test.AuthDialogUtils;
import com.vallenia.project.test.search.LocationUtils;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.PermissionChecker;
import com.vallenia.project.util.ResponseHandler;
import com.vallenia.project.widget.recyclerview.EasyRecyclerView;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsCityActivity extends BaseActivity {

    private EasyRecyclerView rv;
    private ContactsCityAdapter adapter;
    /**
     * Request code for the location permission prompt; its result re-runs initPermissionChecker.
     */
    private static final int PERMISSION_RESULT = 101;
    private TextView tv_city,tv_title,tv_content,tv_more;
    private LinearLayout ll_content,check_layout;
    private AuthDialogUtils authDialog;
    /**
     * Passed to the auth dialog and matched in onActivityResult to refresh the user info.
     */
    private static final int REQUEST_CODE_AUTH = 102;
    /**
     * Last page that loaded successfully; it stays 0 until the first success, so load-more asks
     * for page + 1.
     */
    private int page;

    @Override
    protected void initToolbar() {

    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_contacts_city;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        rv = (EasyRecyclerView)findViewById(R.id.rv);
        tv_city = (TextView)findViewById(R.id.tv_city);
        ll_content = (LinearLayout)findViewById(R.id.ll_content);
        check_layout = (LinearLayout)findViewById(R.id.check_layout);
        FrameLayout frameLayout = (FrameLayout)findViewById(R.id.view_layout);
        tv_title = (TextView)frameLayout.findViewById(R.id.tv_title);
        tv_content = (TextView)frameLayout.findViewById(R.id.tv_content);
        tv_more = (TextView)findViewById(R.id.tv_more);
        authDialog = new AuthDialogUtils(this);
        // Run before the list loads so the banner already shows the permission or GPS state.
        initPermissionChecker();
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ContactsCityAdapter(this);
        rv.setAdapterWithProgress(adapter);
        // After page 2 has loaded this asks for page 3; a failed request leaves page unchanged, so
        // a retry asks for the same page.
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getFriendList(page + 1);
            }

        });
        adapter.setNoMore(R.layout.loadmore_rv_nomore);
        // Tapping the error footer resumes load-more so the load-more listener can fire again.
        adapter.setError(R.layout.loadmore_rv_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.resumeMore();
            }
        });
        check_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The user's answer arrives in onRequestPermissionsResult under PERMISSION_RESULT.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},PERMISSION_RESULT);
            }
        });
    }

    @Override
    protected void initData() {
        initRequestData();
        authDialog.getAuthData();
    }

    @Override
    protected void initAction() {
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh always restarts at page 1, which clears the adapter before the new rows
                // are added.
                getFriendList(1);
            }
        });

        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ContactsCityActivity.this,ContactsClassificationActivity.class));
            }
        });
        adapter.setOnSellClickListener(new ContactsCityAdapter.OnSellClickListener() {
            @Override
            public void sellValue() {
                // The dialog is started with REQUEST_CODE_AUTH so its result can be recognised in
                // onActivityResult.
                authDialog.alertAuthDialog("您尚未认证，认证后才可以聊天，是否去认证？",REQUEST_CODE_AUTH);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Nothing loads when there is no stored user; both branches load page 1, and only the
     * empty-token branch also starts the location service.
     */
    private void initRequestData(){
        if (GlobalInfoManager.getUserInfo(this) != null) {
            if (TextUtils.isEmpty(GlobalInfoManager.getUserInfo(this).getToken())) {
                //进来就调用定位服务
                requestLocation();
                rv.loadFirst(new EasyRecyclerView.FirstUploadListener() {
                    @Override
                    public void firstUpload() {
                        getFriendList(1);
                    }
                });
            } else {
                rv.loadFirst(new EasyRecyclerView.FirstUploadListener() {
                    @Override
                    public void firstUpload() {
                        getFriendList(1);
                    }
                });
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only PERMISSION_RESULT is handled; it re-checks the permission state instead of reading
        // grantResults, so the banner follows whatever was granted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case PERMISSION_RESULT:
                initPermissionChecker();
                break;

        }
    }

    /**
     * 判断GPS和网络定位是否开启
     */
    public boolean checkWifiAndGpsStatus() {
        // Returns true only when both GPS and network providers are enabled; either one off gives
        // the GPS-off banner.
        LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean net = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps && net;
    }

    private void initPermissionChecker(){
        PermissionChecker permissionChecker = new PermissionChecker(this);
        // When the checker reports the location permissions lacking, the banner asks the user to
        // tap it, and check_layout's click listener then requests them.
        boolean isLackPermission = permissionChecker.isLackPermissions(Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION);
        if (isLackPermission){
            tv_city.setText("未定位");
            tv_title.setText("示例应用未能访问您的位置权限信息");
            tv_content.setText("点击屏幕,请允许示例应用访问您的位置权限信息");
            ll_content.setVisibility(View.GONE);
            check_layout.setVisibility(View.VISIBLE);
        }else {
            boolean isOpen = checkWifiAndGpsStatus();
            if (!isOpen){
                tv_city.setText("未开启");
                check_layout.setVisibility(View.VISIBLE);
                ll_content.setVisibility(View.GONE);
                tv_title.setText("手机GPS尚未开启");
                tv_content.setText("请打开您手机的GPS,以方便示例应用获取您的位置信息");
            }else {
                //经纬度解析成汉字
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String cnBylocation = LocationUtils.getCNBylocation(ContactsCityActivity.this);
                        Message message = new Message();
                        Bundle data = new Bundle();
                        data.putString("cnBylocation",cnBylocation);
                        message.setData(data);
                        // Copied to a local first because onDestroy can null the field on the main
                        // thread between the check and the send.
                        Handler h = handler;
                        if (h != null) {
                            h.sendMessage(message);
                        }
                    }
                }).start();

            }
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and can update the views.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Shows the resolved city and swaps the prompt layout for the content layout.
            String cnBylocation = msg.getData().getString("cnBylocation");
            tv_city.setText(cnBylocation);
            check_layout.setVisibility(View.GONE);
            ll_content.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Drops any pending city message so no view is touched after destroy; nulling the
            // field makes a still-running worker skip sending.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    private void requestLocation(){
        // The location service is started only when both location permissions are held.
        if (!isLackLocationPermission()){
            Intent locationService = new Intent(this, LocationService.class);
            startService(locationService);
        }
    }

    private boolean isLackLocationPermission(){
        PermissionChecker permissionChecker = new PermissionChecker(this);
        return permissionChecker.isLackPermissions(Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION);
    }


    /**
     * Requests one page of ten entries. On success page 1 replaces the list and later pages are
     * appended; failure shows the error view only for page 1; the refresh spinner stops in every
     * case.
     */
    private void getFriendList(final int index){
        RequestParams params=new RequestParams();
        params.put("page", index);
        params.put("pagesize",10);
        AsyncHttpClientUtil.addAndroidTokenToHeader(this);
        AsyncHttpClientUtil.post(this, "https://api.example/AndroidApi/friends.php?m=city", params, new ResponseHandler(this,false,""){

            @Override
            protected void OnSuccessContentParse(JSONObject content) throws JSONException {
                // When data is null or empty an empty batch is added and page is not advanced.
                String data = String.valueOf(content.get("data"));
                if (content.isNull("data") || TextUtils.isEmpty(data)){
                    adapter.addAll(new ArrayList<Friend>());
                    return;
                }
                JSONArray result = content.getJSONArray("data");

                List<Friend> friends = new Gson().fromJson(result.toString(),new TypeToken<List<Friend>>(){}.getType());
                // Clearing only for page 1 makes refresh replace the rows, while later pages
                // append to them.
                if (index == 1)adapter.clear();
                adapter.addAll(friends);
                // Updated only after the rows are added, so page always names the last page that
                // loaded.
                page = index;

            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String message, Throwable error) {
                super.onFailure(statusCode, headers, message, error);
                // Only a failed first page swaps the whole list for the error view.
                if (index == 1) rv.showError();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after success or failure, so the pull-to-refresh spinner always
                // stops.
                rv.setRefreshing(false);
            }
        });
    }

    public void backClick(View v){
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the auth flow refreshes the stored user's info, and only
        // when a user is stored.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_AUTH){
            LoginUserInfo userInfo = GlobalInfoManager.getUserInfo(this);
            if (userInfo != null) authDialog.updateUserInfo(this,userInfo.getUserid());

        }
    }
}
