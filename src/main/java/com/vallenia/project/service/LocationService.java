/*
 * Takes one location fix, turns it into a city name and uploads it for the logged-in user. A start
 * checks location permission and listens on the network provider, or on GPS when there is no
 * network provider. Without permission or any provider, the service stops at once. The first fix
 * starts a worker thread that reverse-geocodes it and posts the upload to the main thread, while
 * the service removes its listener and stops.
 */
package com.vallenia.project.service;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.vallenia.project.util.LogUtil;
import com.vallenia.project.util.PermissionChecker;
import com.vallenia.project.util.ResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationService extends Service implements LocationListener {

    private LocationManager locationManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!isLackLocationPermission()) {
            try {
                // The network provider is preferred over GPS. If neither exists, no updates are
                // requested and the service stops, as it does without permission or on an error.
                if (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
                    // A minimum time and distance of zero ask for a fix as soon as the provider
                    // has one.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
                } else if (locationManager.getProvider(LocationManager.GPS_PROVIDER) != null) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                } else {
                    stopSelf();
                }
            } catch (Exception e) {
                e.printStackTrace();
                stopSelf();
            }
        } else {
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }

    /**
     * Only the first fix is used. Updates are removed and the service stops right after the worker
     * starts, without waiting for geocoding or the upload.
     */
    @Override
    public void onLocationChanged(final Location location) {
        LogUtil.d(this, "onLocationChanged", "定位：" + location);
        // The geocoder may ask the network, so it runs off the main thread; the upload goes back
        // to it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String city = getCityByLocation(location);
                if (!TextUtils.isEmpty(city)) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            uploadLocation(city);
                        }
                    });
                }
            }
        }).start();

        // Removal runs only while permission is held, and a failure is only printed. stopSelf
        // below runs in every case.
        if (!isLackLocationPermission()) {
            try {
                locationManager.removeUpdates(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.stopSelf();
    }

    /**
     * Provider status and enable or disable changes are ignored, so the listener stays registered
     * until a fix arrives.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Asks PermissionChecker about fine and coarse location together. A true result skips both
     * requesting and removing updates.
     */
    private boolean isLackLocationPermission() {
        PermissionChecker checker = new PermissionChecker(this);
        return checker.isLackPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Runs on the worker thread and asks the Geocoder for at most one address, returning its
     * locality, which may itself be null. A null location, an IOException or an empty list gives
     * null. With at most one address the loop reads just that one; if there were several, the last
     * non-null address would win.
     */
    private String getCityByLocation(Location location) {
        if (location == null) {
            return null;
        }
        String cityName = null;
        Geocoder gc = new Geocoder(this);
        List<Address> locationList = null;
        try {
            locationList = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException e) {
            return null;
        }
        if (locationList == null || locationList.size() == 0) {
            return null;
        }
        for (int i = 0; i < locationList.size(); i++) {
            Address address = locationList.get(i);
            if (address != null) {
                cityName = address.getLocality();
            }
        }
        LogUtil.d(this, "getCityByLocation", cityName);
        return cityName;
    }

    /**
     * Runs on the main thread with a non-empty city and is skipped when no user info is stored.
     * The token header is added before posting region=city, and a successful response is ignored.
     */
    private void uploadLocation(String city) {
        if (GlobalInfoManager.getUserInfo(this) == null) {
            return;
        }

        RequestParams params = new RequestParams();
        params.put("region", city);

        AsyncHttpClientUtil.addAndroidTokenToHeader(this);
        AsyncHttpClientUtil.post(this, "https://api.drawing-app.example/AndroidApi/record.php?m=position", params, new ResponseHandler(this, false, "") {
            @Override
            protected void OnSuccessContentParse(JSONObject response) throws JSONException {
                // do nothing
            }
        });
    }
}
