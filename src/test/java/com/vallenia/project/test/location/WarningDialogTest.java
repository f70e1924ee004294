/*
 * Exercises the GPS warning that the home screen shows when its city area is tapped while location
 * permission is granted but the GPS provider is off. homeWithGpsOff sets up that state through
 * Robolectric shadows before building the activity, then taps the city layout. One test checks the
 * dialog's texts and the city label. It also checks that confirming starts the location settings
 * screen for a result and closes the dialog. The other test checks that the close icon only
 * dismisses the dialog.
 */
package com.vallenia.project.test.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testfind.Home2Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The GPS warning of the home screen's city (FragmentDraw2), with its SelfDialog confirm listener. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WarningDialogTest {

    @Rule
    public StubServerRule server = new StubServerRule(new File("stubs/server/data"));

    private Home2Activity homeWithGpsOff() {
        // Both location permissions are granted so that the disabled provider is the only missing
        // condition when the screen checks location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // The provider is turned off on the shadow before the activity is built, so that state
        // already holds when the screen checks it.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class).setup().get();
        home.findViewById(R.id.city_layout).performClick();
        return home;
    }

    @Test
    public void gpsOffWarnsAndConfirmOpensLocationSettings() {
        Home2Activity home = homeWithGpsOff();

        Dialog dialog = ShadowDialog.getLatestDialog();
        // Requiring both the type and isShowing rules out some other dialog being the latest one.
        assertTrue(dialog instanceof WarningDialog && dialog.isShowing());
        assertEquals("未开启", ((TextView) home.findViewById(R.id.city_tv)).getText().toString());
        assertEquals("您的GPS尚未开启", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("请去设置界面开启GPS", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertEquals("去设置", ((TextView) dialog.findViewById(R.id.yes)).getText().toString());
        dialog.findViewById(R.id.yes).performClick();

        // The settings screen is started for a result, so it is read from that record; the action
        // must be the location source settings action.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivityForResult().intent.getAction());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void closeIconOnlyDismisses() {
        Home2Activity home = homeWithGpsOff();
        Dialog dialog = ShadowDialog.getLatestDialog();

        dialog.findViewById(R.id.iv_close_location).performClick();

        assertFalse(dialog.isShowing());
        // The close icon must start no activity at all, so the next recorded start must be null.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
    }
}
