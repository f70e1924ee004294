/*
 * Opens the picture-of-the-day screen through the home page's weekly banner and checks its send
 * button and calendar icon. open finds the banner's ViewPager and waits until its 画谱 page shows.
 * It clicks children until one starts ApictureOfDayActivity, builds that screen from the captured
 * intent and waits until two tab fragments have loaded URLs in their web views. The test then
 * checks the URL handed to the drawing form and that the second tab hides the calendar.
 */
package com.vallenia.project.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testfind.Home2Activity;
import com.vallenia.project.ui.draw.SendDrawActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ApictureOfDayActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule(new File("stubs/server/data"));

    /** The page of the day as the home page's weekly banner ("画谱", its first page) opens it. */
    static ApictureOfDayActivity open(StubServerRule server) {
        Home2Activity home = HomePageFragmentTest.open(server, 0);
        // The pager sits two levels below the weekly_banner view, at child index 0 each time.
        ViewGroup pages = (ViewGroup) ((ViewGroup) ((ViewGroup) home.findViewById(R.id.weekly_banner)).getChildAt(0)).getChildAt(0);
        ((ViewPager) pages).setCurrentItem(0);
        StubServerRule.waitFor("the banner's 画谱 page", () -> StartApp.visibleTexts(pages).contains("画谱"));
        Intent intent = null;
        // Each child is clicked in turn until one starts this screen. Intents for any other screen
        // are taken from the queue and dropped.
        for (int i = 0; i < pages.getChildCount() && intent == null; i++) {
            pages.getChildAt(i).performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            if (started != null && started.getComponent().getClassName().equals(ApictureOfDayActivity.class.getName())) {
                intent = started;
            }
        }
        ApictureOfDayActivity activity = Robolectric.buildActivity(ApictureOfDayActivity.class, intent).setup().get();
        // Counts tab fragments whose view exists and whose web view has loaded a URL. Both tabs
        // must be loaded before callers read them.
        StubServerRule.waitFor("both tabs' pages", () -> activity.getSupportFragmentManager().getFragments().stream()
                .filter(tab -> tab.getView() != null && shadowOf((WebView) tab.getView().findViewById(R.id.wv))
                        .getLastLoadedUrl() != null).count() == 2);
        return activity;
    }

    @Test
    public void sendOpensTheDrawingFormAndCalendarHidesOnTheHotTab() {
        ApictureOfDayActivity activity = open(server);
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_calendar)).getDrawable());

        activity.findViewById(R.id.iv_send).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendDrawActivity.class.getName(), send.getComponent().getClassName());
        assertEquals("http://test-mall.paintapp.example/painting_add", send.getStringExtra("url"));
        ((ViewPager) activity.findViewById(R.id.vp)).setCurrentItem(1);
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.iv_calendar).getVisibility());
    }
}
