/*
 * Tests the filter screen opened from the discover tab: it loads the discover search page, asks
 * that page to search when preview is tapped, and returns the page's five choices as its result.
 * The static openSelect and web helpers are reused by the personal, mechanism and find-select
 * tests, which need the same screen or its WebView.
 */
package com.vallenia.project.testfind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FindSelectActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The filter screen opened from the discover tab's filter button. */
    static FindSelectActivity openSelect(Home2Activity home) {
        home.findViewById(R.id.tv_select).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(FindSelectActivity.class, intent).setup().get();
    }

    static WebView web(Activity activity) {
        // The WebView is the first child of the v_upload_web container rather than a view with its
        // own id.
        return (WebView) ((ViewGroup) activity.findViewById(R.id.v_upload_web)).getChildAt(0);
    }

    @Test
    public void loadsTheFilterPageAndReturnsTheChosenFilter() throws Exception {
        FindSelectActivity select = openSelect(FragmentFindTest.openFind(server));

        assertTrue(StartApp.visibleTexts(select.getWindow().getDecorView()).contains("个人选择"));
        assertEquals("http://test-mall.example/discover/search", shadowOf(web(select)).getLastLoadedUrl());
        select.findViewById(R.id.tv_preview).performClick();
        // Tapping preview only loads javascript:search() in the page; the chosen values come back
        // afterwards through the bridge.
        StubServerRule.waitFor("the page asked to search", () -> "javascript:search()".equals(shadowOf(web(select)).getLastLoadedUrl()));
        assertEquals("javascript:search()", shadowOf(web(select)).getLastLoadedUrl());

        Object js = shadowOf(web(select)).getJavascriptInterface("androidJs");
        // The bridge object is invoked by reflection with five strings in the order of the extras
        // city, education, work, workYear and salary, as the page would call it.
        js.getClass().getMethod("search", String.class, String.class, String.class, String.class, String.class)
                .invoke(js, "北京", "本科", "插画", "3年", "8000");
        // The search call sets RESULT_OK with the values as extras and finishes the screen; only
        // city and salary are checked here.
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals("北京", shadowOf(select).getResultIntent().getStringExtra("city"));
        assertEquals("8000", shadowOf(select).getResultIntent().getStringExtra("salary"));
        assertTrue(select.isFinishing());
    }

    @Test
    public void backClosesWithoutAResult() {
        FindSelectActivity select = openSelect(FragmentFindTest.openFind(server));

        // Back finishes without setting a result, so the code stays RESULT_CANCELED.
        select.findViewById(R.id.iv_back).performClick();

        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());
    }
}
