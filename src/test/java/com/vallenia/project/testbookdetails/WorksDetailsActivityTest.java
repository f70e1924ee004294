/*
 * Covers the works screen opened with no extras: its tabs, the send button, and the calendar,
 * which is hidden on page 1. The shared open helper builds the activity and returns once the 热门
 * tab text is on screen, and other test classes reuse it.
 */
package com.vallenia.project.testbookdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.test.ApictureOfDayFragmentTest;
import com.vallenia.project.ui.opus.SendOpusActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WorksDetailsActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** Opened as the home page's "作品" entry does, with no extras. */
    public static WorksDetailsActivity open() {
        WorksDetailsActivity activity = Robolectric.buildActivity(WorksDetailsActivity.class).setup().get();
        // Returning only once 热门 is visible lets callers find the tab pages already in place.
        StubServerRule.waitFor("the tabs", () -> StartApp.visibleTexts(activity.getWindow().getDecorView()).contains("热门"));
        return activity;
    }

    @Test
    public void showsTheTabsAndStartsAWork() {
        WorksDetailsActivity activity = open();
        assertTrue(StartApp.visibleTexts(activity.getWindow().getDecorView()).contains("热门"));

        activity.findViewById(R.id.iv_send).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendOpusActivity.class.getName(), started.getComponent().getClassName());
        // The send button opens SendOpusActivity on the copys_add_choice page of the test host.
        assertEquals("http://test-mall.example/copys_add_choice", started.getStringExtra("url"));

        ((ViewPager) activity.findViewById(R.id.vp)).setCurrentItem(1);
        assertEquals(View.GONE, activity.findViewById(R.id.iv_calendar).getVisibility());
    }

    @Test
    public void aPickedDayTurnsTheNewestPage() {
        WorksDetailsActivity activity = open();
        activity.findViewById(R.id.iv_calendar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select).performClick();

        // String.valueOf turns a page that has loaded nothing, a null URL, into the text "null",
        // so the check fails instead of throwing. The pick must reach the 最新 page only, and the 热门
        // page must not get a turnoverTime call.
        StubServerRule.waitFor("the newest page to turn", () -> String.valueOf(shadowOf(ApictureOfDayFragmentTest
                .web(activity, "最新")).getLastLoadedUrl()).startsWith("javascript:turnoverTime('"));
        assertFalse(String.valueOf(shadowOf(ApictureOfDayFragmentTest.web(activity, "热门")).getLastLoadedUrl())
                .startsWith("javascript:turnoverTime"));
    }
}
