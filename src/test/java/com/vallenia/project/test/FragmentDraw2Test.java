/*
 * Robolectric tests of Home2Activity's top level. They check that the tab bar shows exactly four
 * labels, that the tab selection follows the view pager, and that the city label reads "未定位". They
 * also check that the category and search buttons start their activities, and that clicking the
 * city without location permission asks for ACCESS_FINE_LOCATION.
 */
package com.vallenia.project.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testcategory.CategoryActivity;
import com.vallenia.project.testfind.Home2Activity;
import com.vallenia.project.ui.search.SearchActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FragmentDraw2Test {

    @Rule
    public StubServerRule server = new StubServerRule(new File("stubs/server/data"));

    @Test
    public void showsTheFourTabsAndOpensCategoryAndSearch() {
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class).setup().get();
        // The tab labels may be filled in after setup returns, so the test waits until all four
        // are visible.
        StubServerRule.waitFor("the tabs", () -> StartApp.visibleTexts(home.findViewById(R.id.t1))
                .containsAll(java.util.Arrays.asList("首页", "知识", "集锦", "画夹")));

        List<String> texts = StartApp.visibleTexts(home.findViewById(R.id.t1));
        // Exactly four visible texts means the tab bar shows no label beyond the four expected
        // ones.
        assertEquals(4, texts.size());
        assertTrue(texts.containsAll(java.util.Arrays.asList("首页", "知识", "集锦", "画夹")));
        // No location is available in the test, so the city label keeps "未定位".
        assertEquals("未定位", ((TextView) home.findViewById(R.id.city_tv)).getText().toString());
        ((ViewPager) home.findViewById(R.id.vp)).setCurrentItem(3);
        // Moving the pager to item 3 must select the fourth tab, which shows that the TabLayout
        // follows the pager.
        assertEquals(3, ((android.support.design.widget.TabLayout) home.findViewById(R.id.t1)).getSelectedTabPosition());

        home.findViewById(R.id.select_iv).performClick();
        // getNextStartedActivity removes the intent it returns, so the following click's check
        // sees only the search intent.
        assertEquals(CategoryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.ll_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cityWithoutLocationPermissionAsksForIt() {
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class).setup().get();

        // Robolectric does not grant runtime permissions by default, so this click runs the path
        // where the permission is missing.
        home.findViewById(R.id.city_layout).performClick();

        assertTrue(java.util.Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }
}
