/*
 * Tests the main screen's own behaviour against the stub server. The open helper answers the
 * update check with a chosen version code, builds Home2Activity and waits until the check has been
 * sent; the discover tests reuse it. Tests pass 30 when the update offer is under test and 1
 * otherwise. The tab helper taps a bottom-bar item and waits for its fragment to be shown, and the
 * remaining tests drive the cart broadcast, location start-up, the city labels and the back key.
 */
package com.vallenia.project.testfind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.service.LocationService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's own jobs: its tabs, the cart broadcast, the version check, location and the double back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Home2ActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The main screen as the launch sequence leaves it, the server answering with the given version. */
    static Home2Activity open(StubServerRule server, String versioncode) {
        // The answer is set before the activity is built, because the check is sent during setup;
        // only versioncode varies between tests, and introduce is the text the update dialog is
        // later found by.
        server.server.respond("AndroidApi/other.php?m=updata", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{"
                + "\"versioncode\":\"" + versioncode + "\",\"versionname\":\"3.0\",\"introduce\":\"新增画展\","
                + "\"isforce\":\"0\",\"downloadurl\":\"https://api.shop.example/apk/app.apk\"}}");
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class).setup().get();
        server.awaitRequest("AndroidApi/other.php?m=updata");
        return home;
    }

    private static void tab(Home2Activity home, int id, int fragment) {
        home.findViewById(id).performClick();
        // The wait is on the fragment rather than the bar item, since the tab counts as switched
        // only once its fragment is shown.
        StubServerRule.waitFor("the tab", () -> home.findViewById(fragment).isShown());
    }

    @Test
    public void bottomBarShowsOneTabAtATime() {
        Home2Activity home = open(server, "1");
        // The draw tab is the one shown after launch, before any bottom-bar tap.
        assertTrue(home.findViewById(R.id.fragment_draw2).isShown());
        assertFalse(home.findViewById(R.id.fragment_find).isShown());

        // Each switch checks both that the new tab is shown and that the previous one is hidden,
        // so only one tab is visible at a time.
        tab(home, R.id.bottombar_find, R.id.fragment_find);
        assertTrue(home.findViewById(R.id.fragment_find).isShown());
        assertFalse(home.findViewById(R.id.fragment_draw2).isShown());
        assertTrue(StartApp.visibleTexts(home.findViewById(R.id.fragment_find)).containsAll(java.util.Arrays.asList("个人", "机构")));

        tab(home, R.id.bottombar_shop, R.id.fragment_shop);
        assertTrue(home.findViewById(R.id.fragment_shop).isShown());
        assertFalse(home.findViewById(R.id.fragment_find).isShown());
        tab(home, R.id.bottombar_my, R.id.fragment_my);
        assertTrue(home.findViewById(R.id.fragment_my).isShown());
        assertFalse(home.findViewById(R.id.fragment_shop).isShown());
    }

    @Test
    public void cartCountBroadcastReachesTheShopTab() {
        Home2Activity home = open(server, "1");

        // The action string must match the screen's receiver exactly; with type cart, the cartNum
        // value 3 is expected in the shop tab's badge.
        home.sendBroadcast(new Intent("com.atrwall.project.home.HomeActivity.MESSAGE_RECEIVED_ACTION")
                .putExtra("type", "cart").putExtra("cartNum", "3"));

        TextView cartNum = (TextView) home.findViewById(R.id.tv_cart_num);
        // Delivery may lag the send, so the badge is waited on before the checks.
        StubServerRule.waitFor("the cart count", () -> cartNum.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, cartNum.getVisibility());
        assertEquals("3", cartNum.getText().toString());
    }

    @Test
    public void checksTheVersionAndOffersANewOne() {
        // Version 30 makes the server offer an update whose introduce text is the dialog's
        // content.
        open(server, "30");
        StubServerRule.awaitDialog("新增画展");

        // The check identifies the platform by sending type Android.
        assertEquals("Android", server.request("AndroidApi/other.php?m=updata").param("type"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(StartApp.visibleTexts(dialog.getWindow().getDecorView()).contains("新增画展"));
    }

    @Test
    public void locationServiceStartsOnlyForALoggedInUserWithThePermission() {
        // Permissions are granted before both opens, so sign-in is the only difference between
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        open(server, "1");
        // With no user signed in, no service is started even though permission is held.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        server.signIn("42", "小明");
        // The second open builds a new screen, and this time LocationService is the started
        // service.
        open(server, "1");
        assertEquals(LocationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void cityFoundInTheFindTabIsShownInBothTabs() {
        Home2Activity home = open(server, "1");
        LocationManager location = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        // GPS is turned off, so locating, once allowed, ends in the disabled state rather than
        // finding a city.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        tab(home, R.id.bottombar_find, R.id.fragment_find);

        home.findViewById(R.id.ll_city).performClick();
        // The request code is read back so that the callback below matches the request the click
        // made.
        int requestCode = shadowOf(home).getLastRequestedPermission().requestCode;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // The callback is called directly as the system would after the dialog, with grant results
        // of 0, which is PERMISSION_GRANTED, for both permissions.
        home.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{0, 0});

        // Both the discover tab's tv_city and the other tab's city_tv show 未开启, so one result
        // updates both labels.
        assertEquals("未开启", ((TextView) home.findViewById(R.id.tv_city)).getText().toString());
        assertEquals("未开启", ((TextView) home.findViewById(R.id.city_tv)).getText().toString());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        Home2Activity home = open(server, "1");

        // The first back press only shows the toast 再按一次退出应用 and keeps the screen open.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());

        // A second press straight after, with no clock advance, finishes the screen.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }
}
