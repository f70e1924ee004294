/*
 * Robolectric tests of the date picker on the picture-of-the-day screen. Each test opens the
 * screen through ApictureOfDayActivityTest.open with the stub server, clicks the calendar icon and
 * takes the newest dialog as the picker. It then confirms or cancels and checks what was last
 * loaded into the "最新" and "热门" web pages, which ApictureOfDayFragmentTest.web finds. Confirming
 * sends a turnoverTime JavaScript call whose stamp is close to the current time. Cancelling leaves
 * the "最新" page on its base URL.
 */
package com.vallenia.project.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The date picker of the page of the day: its calendar icon opens it, a picked day turns the page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CustomDatePickerTest {

    @Rule
    public StubServerRule server = new StubServerRule(new File("stubs/server/data"));

    @Test
    public void pickingADayTurnsThePageToIt() {
        ApictureOfDayActivity activity = ApictureOfDayActivityTest.open(server);
        activity.findViewById(R.id.iv_calendar).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // The hour wheel must be GONE, which shows the picker is in date-only mode before anything
        // is picked.
        assertEquals(View.GONE, picker.findViewById(R.id.wv_hour).getVisibility());

        // Nothing is scrolled, so confirming picks the day the picker opened on.
        picker.findViewById(R.id.tv_select).performClick();
        // The dialog may close after the click returns, so the test polls for it instead of
        // asserting at once.
        StubServerRule.waitFor("the picker to close", () -> !picker.isShowing());

        // today, at the time the screen opened (the picker hides hours and minutes)
        long now = Long.parseLong(ApictureOfDayFragment.dateTimeStamp(
                new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date())));
        // getLastLoadedUrl on the page's shadow gives the latest URL or javascript: call made on
        // that WebView.
        String last = shadowOf(ApictureOfDayFragmentTest.web(activity, "最新")).getLastLoadedUrl();
        // The pattern needs digits inside single quotes, then exactly one space before the closing
        // parenthesis. Any other format fails with the URL as the message.
        assertTrue(last, last.matches("javascript:turnoverTime\\('\\d+' \\)"));
        // Stripping every non-digit leaves only the stamp. It may be at most 120 away from the
        // stamp dateTimeStamp gives for now, in the units that method returns. For example, 1000
        // against 1060 passes and 1000 against 1200 fails.
        assertTrue(last, Math.abs(now - Long.parseLong(last.replaceAll("\\D", ""))) <= 120);
        // Picking a day also reloads the "热门" page with the choice=examine query added to its base
        // URL.
        assertEquals("http://test-mall.paintapp.example/spectrumMonday?choice=examine",
                shadowOf(ApictureOfDayFragmentTest.web(activity, "热门")).getLastLoadedUrl());
        // The picker must still be closed after the pages have reacted.
        assertFalse(picker.isShowing());
    }

    @Test
    public void cancelOnlyCloses() {
        ApictureOfDayActivity activity = ApictureOfDayActivityTest.open(server);
        activity.findViewById(R.id.iv_calendar).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();

        // Cancel is pressed without any change to the wheels.
        picker.findViewById(R.id.tv_cancel).performClick();
        StubServerRule.waitFor("the picker to close", () -> !picker.isShowing());

        assertFalse(picker.isShowing());
        // The "最新" page is still on its plain base URL, so cancelling sent no turnoverTime call.
        assertEquals("http://test-mall.paintapp.example/spectrumMonday", shadowOf(ApictureOfDayFragmentTest.web(activity, "最新")).getLastLoadedUrl());
    }
}
