package com.vallenia.project.test.search;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;

/**
 * Turns the device's last known position into the name of its city. Callers check the location
 * permission and that both providers are on before they ask; the geocoder may go to the network,
 * so they call it off the main thread.
 */
public class LocationUtils {

    /**
     * Shown when no position is known or it cannot be resolved, as the callers show it when the
     * permission is missing.
     */
    private static final String UNKNOWN = "未定位";

    /**
     * The network provider's last fix is preferred over the GPS one, as in LocationService. The
     * answer is the locality of the first address the geocoder finds.
     */
    public static String getCNBylocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (location == null) {
            return UNKNOWN;
        }
        List<Address> addresses;
        try {
            addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException e) {
            return UNKNOWN;
        }
        if (addresses == null || addresses.isEmpty() || addresses.get(0).getLocality() == null) {
            return UNKNOWN;
        }
        return addresses.get(0).getLocality();
    }
}
