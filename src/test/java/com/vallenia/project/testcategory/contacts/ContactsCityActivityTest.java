/*
 * Tests the same-city screen that a signed-in user reaches from the contacts tab. open signs in
 * user 42, answers the card and city requests, and builds the activity from the intent
 * ContactsFragmentTest.click returns; with located set, it first grants both location permissions
 * and turns both providers on. It then waits until the place label has text and the list has a
 * row, and the two tests compare the granted case with the refused one.
 */
package com.vallenia.project.testcategory.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.widget.recyclerview.EasyRecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContactsCityActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The same-city screen, opened by a logged-in user from the contacts tab. */
    static ContactsCityActivity open(StubServerRule server) {
        return open(server, false);
    }

    /** Located: the location permission granted and both providers on (no position is known here). */
    static ContactsCityActivity open(StubServerRule server, boolean located) {
        server.signIn("42", "小明");
        server.server.respond("AndroidApi/mtx_public_thumb.php?m=public_thumb", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"card\":[]}}");
        server.server.respond("AndroidApi/friends.php?m=city", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":["
                + "{\"userid\":\"8\",\"nickname\":\"同城画友\",\"portrait\":\"\",\"iscard\":\"0\",\"groups\":[\"素描\",\"国画\"]}]}");
        ActivityController<ContactsCityActivity> controller = Robolectric.buildActivity(ContactsCityActivity.class,
                ContactsFragmentTest.click(server, R.id.ll_city));
        // Permissions and providers are set on the controller's activity before setup, so they are
        // already in place when creation runs.
        if (located) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            LocationManager manager = (LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE);
            shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        }
        ContactsCityActivity city = controller.setup().get();
        // The wait covers both the place label and the list, so the assertions below can run
        // without a second wait.
        StubServerRule.waitFor("the users nearby and the place", () -> ((TextView) city.findViewById(R.id.tv_city)).length() > 0
                && ((EasyRecyclerView) city.findViewById(R.id.rv)).getRecyclerView().getAdapter().getItemCount() > 0);
        return city;
    }

    @Test
    public void showsTheUsersNearbyAndOffersAuthToChat() {
        ContactsCityActivity city = open(server, true);

        // Even with permission and both providers on, no position is known, so the label still
        // reads 未定位; only the permission prompt row is hidden.
        assertEquals("未定位", ((TextView) city.findViewById(R.id.tv_city)).getText().toString());
        assertEquals(View.GONE, city.findViewById(R.id.check_layout).getVisibility());
        // The two groups in the answer are shown joined by a comma: 素描 and 国画 become 素描,国画.
        assertTrue(StartApp.visibleTexts(city.findViewById(R.id.rv)).containsAll(Arrays.asList("同城画友", "素描,国画")));
        assertEquals("1", server.request("AndroidApi/friends.php?m=city").param("page"));
        // The chat tap is expected to show the prompt asking this user to get verified.
        city.findViewById(R.id.tv_chat).performClick();
        assertTrue(StartApp.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("您尚未认证，认证后才可以聊天，是否去认证？"));
    }

    @Test
    public void withoutLocationPermissionItAsksForItOnATap() {
        ContactsCityActivity city = open(server);

        assertEquals("未定位", ((TextView) city.findViewById(R.id.tv_city)).getText().toString());
        // Without the permission the prompt row stays visible, and a tap on it requests
        // ACCESS_FINE_LOCATION.
        assertEquals(View.VISIBLE, city.findViewById(R.id.check_layout).getVisibility());
        city.findViewById(R.id.check_layout).performClick();
        assertTrue(Arrays.asList(shadowOf(city).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }
}
