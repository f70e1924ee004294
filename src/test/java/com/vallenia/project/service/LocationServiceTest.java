/*
 * Tests the location service the main screen starts: on its first fix it looks up the city,
 * reports it to the position endpoint and stops itself. CityGeocoder replaces the device geocoder
 * through @Config shadows and records the thread that called it. startFromMainScreen primes that
 * answer, grants location permissions, signs in, opens the main screen and captures the service
 * intent it started. It then drives the service through create and startCommand, and fix feeds a
 * network location to the shadowed LocationManager.
 */
package com.vallenia.project.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.vallenia.project.StubServerRule;
import com.vallenia.project.testfind.Home2Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationServiceTest.CityGeocoder.class)
public class LocationServiceTest {

    /** The device's geocoder: answers every position with the given addresses. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * This list is static so each test can set the answer for the shadow instance Robolectric
         * creates. An empty list means the position has no known address.
         */
        static List<Address> addresses = new ArrayList<>();
        /**
         * Holds the calling thread so the off-main-thread test can compare it with the main
         * looper's thread.
         */
        static Thread thread;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            thread = Thread.currentThread();
            // The same list is returned whatever the coordinates or maxResults.
            return addresses;
        }
    }

    @Rule
    public StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** A logged-in user with location permission opens the main screen, which starts the service. */
    private LocationService startFromMainScreen(String city) {
        // A fresh list on each call keeps an earlier test's city from lingering in the static
        // field. With city null the geocoder answers with no address.
        CityGeocoder.addresses = new ArrayList<>();
        if (city != null) {
            Address address = new Address(Locale.CHINA);
            address.setLocality(city);
            CityGeocoder.addresses.add(address);
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        server.signIn("42", "小明");
        server.server.respond("AndroidApi/other.php?m=updata", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"versioncode\":\"1\"}}");
        Robolectric.buildActivity(Home2Activity.class).setup();
        // The main screen starts the service asynchronously, so the test waits until a start is
        // queued before taking it.
        StubServerRule.waitFor("the started service", () -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records started services. Building the service from the captured intent
        // and calling startCommand runs it with that intent.
        return Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1).get();
    }

    private void fix() {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        // The coordinates only need to form a fix, because CityGeocoder ignores them.
        location.setLatitude(30.27);
        location.setLongitude(120.15);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    @Test
    public void firstFixReportsTheCityAndTheServiceStops() {
        LocationService service = startFromMainScreen("杭州市");
        fix();

        StubServer.Request request = server.awaitRequest("AndroidApi/record.php?m=position");
        assertEquals("杭州市", request.param("region"));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aFixWithoutACityReportsNothingButStillStops() {
        LocationService service = startFromMainScreen(null);
        fix();
        StubServerRule.waitFor("the service to stop", () -> shadowOf(service).isStoppedBySelf());
        // The service has already stopped here. The pause gives a late report request the chance
        // to show up before the null check.
        StubServerRule.settle(500);

        assertNull(server.request("AndroidApi/record.php?m=position"));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void theCityIsLookedUpOffTheMainThread() {
        startFromMainScreen("杭州市");
        fix();

        server.awaitRequest("AndroidApi/record.php?m=position");
        assertNotSame(Looper.getMainLooper().getThread(), CityGeocoder.thread);
    }

    @Test
    public void withNoLocationProviderTheServiceStopsAtOnce() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both the network and GPS providers removed, the assertion expects the service to
        // stop itself during startCommand, before any fix.
        shadowOf(manager).removeProvider(LocationManager.NETWORK_PROVIDER);
        shadowOf(manager).removeProvider(LocationManager.GPS_PROVIDER);

        assertTrue(shadowOf(startFromMainScreen(null)).isStoppedBySelf());
    }
}
