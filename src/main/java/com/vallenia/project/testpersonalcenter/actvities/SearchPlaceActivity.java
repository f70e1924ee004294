/*
 * Lets the user pick a nearby place and returns it to the caller as the "content" extra with
 * RESULT_OK. Before loading, it checks location permission and that both the GPS and the network
 * providers are on. If either check fails, a prompt panel replaces the list; tapping the panel
 * requests permissions, and the result re-runs the check. When both checks pass, the first load
 * gets the map and starts a one-shot, high-accuracy location fix. On that fix the camera moves,
 * the province is stored, and a keyword POI search runs within 10000 m, 30 items per page. Typing
 * re-runs the search from page 1, and loading more fixes the location again before fetching the
 * next page.
 */
package com.vallenia.project.testpersonalcenter.actvities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.vallenia.project.R;
import com.vallenia.project.base.BaseActivity;
import com.vallenia.project.util.PermissionChecker;
import com.vallenia.project.widget.recyclerview.EasyRecyclerView;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchPlaceActivity extends BaseActivity implements LocationSource, PoiSearch.OnPoiSearchListener {

    MapView mapView;
    private AMap aMap;
    /**
     * Set in activate and cleared in deactivate. Location fixes are acted on only while it is
     * non-null.
     */
    private OnLocationChangedListener mListener;
    /**
     * Replaced on every setUpMap call, and any previous client is stopped and destroyed first.
     */
    private AMapLocationClient mLocationClient;
    /**
     * Last successful fix. doSearchQuery does nothing until it is set.
     */
    private LatLng latlng;
    /**
     * The newest search. onPoiSearched ignores any result whose query is not equal to it, so
     * replies to older keystrokes are dropped.
     */
    private PoiSearch.Query query;// Poi查询条件类
    private String keyWord = "";// 要输入的poi搜索关键字
    /**
     * Holds the province name of the last fix and is passed as the query's city argument.
     */
    private String city;
    private EditText et_keyword;
    /**
     * Page of the last search sent. Load-more asks for currentPage + 1, so after page 1 it
     * requests page 2.
     */
    private int currentPage = 1;
    private SearchPlaceAdapter adapter;
    private FrameLayout view_layout;
    private EasyRecyclerView rv;
    private TextView tv_title, tv_content;
    private static final int PERMISSION_RESULT = 101;


    @Override
    protected void initUi(Bundle savedInstanceState) {
        mapView = (MapView) findViewById(R.id.map_local);
        et_keyword = (EditText) findViewById(R.id.et_keyword);
        view_layout = (FrameLayout) findViewById(R.id.view_layout);
        rv = (EasyRecyclerView) findViewById(R.id.rv);
        tv_title = (TextView) view_layout.findViewById(R.id.tv_title);
        tv_content = (TextView) view_layout.findViewById(R.id.tv_content);
        rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // The MapView needs the saved state here. Its other lifecycle calls are forwarded in
        // onResume, onPause, onSaveInstanceState and onDestroy below.
        mapView.onCreate(savedInstanceState);

        adapter = new SearchPlaceAdapter(this);
        rv.setAdapterWithProgress(adapter);
        rv.requestFocus();
        adapter.setMore(R.layout.loadmore_rv_more, new RecyclerArrayAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Goes through setUpMap, not doSearchQuery directly, so each extra page first
                // takes a fresh location fix.
                setUpMap(currentPage + 1);
            }
        });
        adapter.setNoMore(R.layout.loadmore_rv_nomore);
        adapter.setError(R.layout.loadmore_rv_error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the error footer retries loading more.
                adapter.resumeMore();
            }
        });
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_search_place;
    }


    @Override
    protected void initData() {
        initPermissionChecker(false);
    }

    @Override
    protected void initToolbar() {
        tv_toolbar_tile.setText("地点");
        iv_toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void initAction() {
        rv.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Relocates and searches page 1, which clears and refills the list.
                setUpMap(1);
            }
        });
        et_keyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change starts a new page-1 search, provided permission and providers
                // are fine.
                keyWord = String.valueOf(s);
                initPermissionChecker(true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        view_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The answer arrives in onRequestPermissionsResult, which runs the check again.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION
                        , Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_RESULT);
            }
        });
        adapter.setOnContentClickListener(new SearchPlaceAdapter.OnContentClickListener() {
            @Override
            public void data(ImageView iv, String content) {
                // Returns the tapped item's text to the caller, for example FlexibleActivity's
                // REQUEST_SITE handling.
                Intent intent = new Intent();
                intent.putExtra("content", content);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }


    /**
     * isSearch true searches page 1 at once with the current keyword. False takes the first-load
     * path, which starts location.
     */
    private void initPermissionChecker(boolean isSearch) {
        //判断权限
        PermissionChecker permissionChecker = new PermissionChecker(this);
        boolean isLackPermissions = permissionChecker.isLackPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (isLackPermissions) {//如果有一个没允许  就显示自定义页面
            view_layout.setVisibility(View.VISIBLE);
            rv.setVisibility(View.GONE);
            tv_title.setText("青禾未能访问您的位置权限信息");
            tv_content.setText("点击屏幕,请允许青禾访问您的位置权限信息");

        } else {
            // Both location providers must be enabled. Otherwise the GPS prompt is shown.
            if (checkWifiAndGpsStatus()) {
                view_layout.setVisibility(View.GONE);
                rv.setVisibility(View.VISIBLE);

                if (isSearch) {
                    doSearchQuery(1);
                } else {
                    rv.loadFirst(new EasyRecyclerView.FirstUploadListener() {
                        @Override
                        public void firstUpload() {
                            // The null check means only the first firstUpload callback fetches the
                            // map and starts location. Later rechecks reuse the existing map.
                            if (aMap == null) {
                                aMap = mapView.getMap();
                                setUpMap(1);
                            }
                        }
                    });
                }


            } else {
                view_layout.setVisibility(View.VISIBLE);
                rv.setVisibility(View.GONE);
                tv_title.setText("手机GPS尚未开启");
                tv_content.setText("请打开您手机的GPS,以方便青禾获取您的位置信息");
            }
        }

    }

    public boolean checkWifiAndGpsStatus() {
        // Returns true only when GPS and network are both enabled. One provider on and the other
        // off gives false.
        boolean isOpenGPS = false;
        LocationManager locationManager
                = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps && network) {
            isOpenGPS = true;
        }
        return isOpenGPS;
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap(final int index) {
        // Stops and destroys the previous client so only one client delivers fixes. The page index
        // is captured by the listener and searched once the fix arrives.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //声明mLocationOption对象
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //可在其中解析amapLocation获取相应内容。
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Fixes are ignored until the map has called activate, because mListener is null
                // before that.
                if (mListener != null && aMapLocation != null) {
                    if (aMapLocation.getErrorCode() == 0) {
                        mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
                        latlng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                        // Moves the camera to the fix at zoom 14, animated over 1000 ms.
                        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 14f), 1000, null);
                        city = aMapLocation.getProvince();
                        doSearchQuery(index);
                    } else {
                        String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                        ToastUtil.show(SearchPlaceActivity.this, errText);
                        // On a location error, the refresh spinner stops and no search runs.
                        rv.setRefreshing(false);
                    }
                }
            }
        });

        // One fix per setUpMap call. Each refresh or load-more builds a new client for the next
        // fix.
        mLocationOption.setOnceLocation(true);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
        // With this activity as location source and my-location enabled, the map calls activate.
        // activate stores mListener and starts location again.
        aMap.setLocationSource(this);

        // 显示系统定位小蓝点
        aMap.setMyLocationEnabled(true);

    }


    /**
     * isKeywordsSearch查询  这里设置城市来源、每页多少条、要查询的页码
     *
     * @param index 要查询的页码
     */
    protected void doSearchQuery(final int index) {
        // Silently skips searching before the map exists or before the first fix. Keystrokes made
        // earlier therefore show nothing until a location arrives.
        if (aMap == null || latlng == null) {
            return;
        }
        aMap.setOnMapClickListener(null);// 进行poi搜索时清除掉地图点击事件
        query = new PoiSearch.Query(keyWord, "", city);
        query.setPageSize(30);// 设置每页最多返回多少条poiitem
        query.setPageNum(index);// 设置查询页码
        LatLonPoint lp = new LatLonPoint(latlng.latitude, latlng.longitude);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.setBound(new PoiSearch.SearchBound(lp, 10000, true));
        // 设置搜索区域为以lp点为圆心，其周围10000米范围
        currentPage = index;
        poiSearch.searchPOIAsyn();// 异步搜索
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // Equality with the latest query drops answers to superseded searches.
                if (result.getQuery().equals(query)) {// 是否是同一条
                    List<PoiItem> poiItems = result.getPois();// 取得当前页的poiitem数据
                    List<SearchPlaceBean> data = new ArrayList<>();
                    for (PoiItem poiItem : poiItems) {
                        LatLonPoint latLonPoint = poiItem.getLatLonPoint();
                        double longitude = latLonPoint.getLongitude();
                        double latitude = latLonPoint.getLatitude();
                        String title = poiItem.getTitle();
                        String text = poiItem.getSnippet();

                        String provinceName = poiItem.getProvinceName();
                        String cityName = poiItem.getCityName();
                        String adName = poiItem.getAdName();
                        // Coordinates are stored as decimal strings in each bean.
                        data.add(new SearchPlaceBean(String.valueOf(longitude), String.valueOf(latitude), title, text, provinceName, cityName, adName));
                    }
                    // Page 1 replaces the list and puts a "不显示" entry with empty fields at the
                    // top. Later pages only append.
                    if (currentPage == 1) {
                        adapter.clear();
                        adapter.add(new SearchPlaceBean("", "", "不显示", "", "", "", ""));
                    }
                    adapter.addAll(data);
                    adapter.notifyDataSetChanged();

                }
            } else {
                ToastUtil.show(SearchPlaceActivity.this, getString(R.string.no_result));
            }
        } else {
            // Non-success result codes are shown through ToastUtil.showerror.
            ToastUtil.showerror(SearchPlaceActivity.this, rCode);
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {
    }

    /**
     * Expects setUpMap to have created mLocationClient already, because setLocationSource is only
     * called after that.
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        mLocationClient.startLocation();
    }

    @Override
    public void deactivate() {
        // Drops the listener and releases the client. The next setUpMap builds a new one.
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }



    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Releases the location client together with the map.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }

    public void setDetailAddress(String address) {
        // Setting the text fires the TextWatcher, which starts a new page-1 search. The cursor is
        // then placed at the end of the text.
        et_keyword.setText(address);
        et_keyword.setSelection(et_keyword.length());
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this request code re-runs the check, on the first-load path.
        if (requestCode == PERMISSION_RESULT) {
            initPermissionChecker(false);
        }
    }

}
