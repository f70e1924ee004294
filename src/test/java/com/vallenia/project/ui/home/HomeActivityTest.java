/*
 * Checks HomeActivity's start-up version check, its handling of broadcast messages, and its send
 * panel. open() registers an updata reply with the chosen server version code, builds the
 * activity, and waits for it to send that request. The tests then check the request's type and
 * versioncode parameters, and whether an update dialog with the introduce text appears for codes
 * 30 and 23. They also check that push and cart broadcasts mark the message dot and the cart
 * count, and that the send panel's work entry opens the editor with its URL.
 */
package com.vallenia.project.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** Nothing in the app starts this older main screen; it is declared and opened as declared. */
    private HomeActivity open(String versioncode) {
        // Only versioncode varies between tests; the introduce text 新增画展 is what identifies the
        // update dialog when one appears.
        server.server.respond("AndroidApi/other.php?m=updata", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{"
                + "\"versioncode\":\"" + versioncode + "\",\"versionname\":\"3.0\",\"introduce\":\"新增画展\","
                + "\"isforce\":\"0\",\"downloadurl\":\"https://api.shop.example/apk/app.apk\"}}");
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waiting for the request ensures the check has been sent before a test looks for the
        // dialog or its absence.
        server.awaitRequest("AndroidApi/other.php?m=updata");
        return activity;
    }

    @Test
    public void checksTheVersionAndOffersANewOne() {
        open("30");
        StubServerRule.awaitDialog("新增画展");

        StubServer.Request request = server.request("AndroidApi/other.php?m=updata");
        // The check reports the platform as Android and the app's own version code as 1.
        assertEquals("Android", request.param("type"));
        assertEquals("1", request.param("versioncode"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(StartApp.visibleTexts(dialog.getWindow().getDecorView()).contains("新增画展"));
    }

    @Test
    public void versionsUpTo23AreNotOffered() {
        open("23");
        // Version 23 must produce no dialog; 500 ms gives the reply time to be handled before the
        // check that no dialog exists.
        StubServerRule.settle(500);

        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void pushAndCartBroadcastsReachTheDrawAndShopTabs() {
        HomeActivity activity = open("1");
        // Both messages use the same action and differ only in the type extra; push marks the
        // message dot, and cart carries the count in cartNum.
        Intent push = new Intent("com.atrwall.project.home.HomeActivity.MESSAGE_RECEIVED_ACTION");
        push.putExtra("type", "push");
        activity.sendBroadcast(push);
        Intent cart = new Intent("com.atrwall.project.home.HomeActivity.MESSAGE_RECEIVED_ACTION");
        cart.putExtra("type", "cart");
        cart.putExtra("cartNum", "3");
        activity.sendBroadcast(cart);
        // Broadcasts are delivered through the main looper, so the test waits for the cart count
        // before asserting on both views.
        StubServerRule.waitFor("the cart count", () -> activity.findViewById(R.id.tv_cart_num).getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.v_has_message).getVisibility());
        TextView cartNum = (TextView) activity.findViewById(R.id.tv_cart_num);
        assertEquals(View.VISIBLE, cartNum.getVisibility());
        assertEquals("3", cartNum.getText().toString());
    }

    @Test
    public void sendButtonOpensThePanelAndItsEntriesOpenTheEditors() {
        HomeActivity activity = open("1");
        // home_iv opens the send panel, which must become visible before its entries can be
        // tapped.
        activity.findViewById(R.id.home_iv).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.panel).getVisibility());

        activity.findViewById(R.id.work_layout).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The editor is matched by class name as a string, and it receives the painting_add
        // address on the shop's base as url.
        assertEquals("com.vallenia.project.ui.draw.SendDrawActivity", started.getComponent().getClassName());
        assertEquals("http://test-mall.shop.example/painting_add", started.getStringExtra("url"));
        // Opening the editor also hides home_layout.
        assertFalse(activity.findViewById(R.id.home_layout).isShown());
    }
}
