/*
 * Checks the place search screen as the activity editor opens it through its site bridge call.
 * Without location permissions, the screen shows its notice layout asking for permission and keeps
 * the toolbar title. With fine and coarse location granted but nothing enabling GPS, the same
 * layout reports that GPS is off and the results list is hidden.
 */
package com.vallenia.project.testpersonalcenter.actvities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testpersonalcenter.recruit.EnterpriseRecruitActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchPlaceActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void withoutTheLocationPermissionItAsksForIt() throws Exception {
        SearchPlaceActivity place = open();

        assertEquals(View.VISIBLE, place.findViewById(R.id.view_layout).getVisibility());
        assertEquals("青禾未能访问您的位置权限信息", ((TextView) place.findViewById(R.id.view_layout).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("地点", ((TextView) place.findViewById(R.id.tv_toolbar_title)).getText().toString());
    }

    @Test
    public void withThePermissionButNoGpsItSaysSo() throws Exception {
        // Both permissions are granted before open(), so they are already in place when the place
        // screen is created and set up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        SearchPlaceActivity place = open();

        assertEquals("手机GPS尚未开启", ((TextView) place.findViewById(R.id.view_layout).findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, place.findViewById(R.id.rv).getVisibility());
    }

    private SearchPlaceActivity open() throws Exception {
        server.signIn("10042", "小明");
        // The editor is built directly with an id extra instead of through the user page; the
        // intent returned by the site call then starts the place screen just as the editor would.
        FlexibleActivity flexible = Robolectric.buildActivity(FlexibleActivity.class, new Intent().putExtra("id", "10042")).setup().get();
        return Robolectric.buildActivity(SearchPlaceActivity.class, EnterpriseRecruitActivityTest.js(flexible, "site")).setup().get();
    }
}
