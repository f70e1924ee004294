/*
 * Tests the discover tab of Home2Activity and provides the helpers that other discover tests start
 * from. openFind opens the main screen, taps the bottom bar's discover item and waits until that
 * fragment is shown; find and page then reach into it, page returning the WebView of the child
 * fragment of a given type. The tests check the tab labels, that the filter title follows the
 * selected tab, and that the city button asks for location permission.
 */
package com.vallenia.project.testfind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FragmentFindTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The main screen switched to its discover tab, as a person taps it. */
    static Home2Activity openFind(StubServerRule server) {
        Home2Activity home = Home2ActivityTest.open(server, "1");
        home.findViewById(R.id.bottombar_find).performClick();
        // The wait is needed because the tab may not be shown yet when performClick returns.
        StubServerRule.waitFor("the discover tab", () -> home.findViewById(R.id.fragment_find).isShown());
        return home;
    }

    static FragmentFind find(Home2Activity home) {
        return (FragmentFind) home.getSupportFragmentManager().findFragmentById(R.id.fragment_find);
    }

    /** The web page of one of the discover tab's pages. */
    static WebView page(Home2Activity home, Class<? extends Fragment> type) {
        // Only the first child fragment that is an instance of type is used, and its view must
        // already exist, since getView is read directly.
        for (Fragment fragment : find(home).getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (WebView) fragment.getView().findViewById(R.id.wv);
            }
        }
        // The error names the type, so a failing test shows which page was missing.
        throw new AssertionError("no page " + type.getSimpleName());
    }

    @Test
    public void showsPersonAndOrganisationPagesAndOpensTheirFilters() {
        Home2Activity home = openFind(server);

        assertTrue(StartApp.visibleTexts(home.findViewById(R.id.fragment_find)).containsAll(Arrays.asList("个人", "机构", "筛选")));
        // Before any location is found, the city label reads 未定位.
        assertEquals("未定位", ((TextView) home.findViewById(R.id.tv_city)).getText().toString());
        home.findViewById(R.id.tv_select).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(FindSelectActivity.class.getName(), started.getComponent().getClassName());
        // The title extra follows the selected tab: tab 0 gives 个人选择 and tab 1 gives 机构选择.
        assertEquals("个人选择", started.getStringExtra("title"));

        TabLayout tabs = (TabLayout) home.findViewById(R.id.tablayout);
        tabs.getTabAt(1).select();
        home.findViewById(R.id.tv_select).performClick();
        assertEquals("机构选择", shadowOf(home).getNextStartedActivity().getStringExtra("title"));
    }

    @Test
    public void cityWithoutLocationPermissionAsksForIt() {
        Home2Activity home = openFind(server);

        // No location permission is granted in this test, so the click asks for it instead of
        // locating.
        home.findViewById(R.id.ll_city).performClick();

        assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions)
                .contains(android.Manifest.permission.ACCESS_FINE_LOCATION));
    }
}
