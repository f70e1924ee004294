/*
 * Covers the advertisement screen reached from the splash. The first test scripts the start
 * endpoint to return an advertisement with a link and a title. It marks the app as past its first
 * run, waits until the splash image has a click listener, and builds the advertisement screen from
 * the intent that the click starts. The second test builds the screen with no intent data and
 * checks that it reports the missing address and finishes.
 */
package com.vallenia.project.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.ui.start.StartActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAdverActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule(new File("stubs/server/data"));

    @Test
    public void theSplashAdvertisementOpensItsPage() {
        // The reply is set before StartActivity is built because the splash requests it while
        // starting; the link and title set here are what the advertisement screen must show.
        server.server.respond("AndroidApi/mtx_index.php?m=start", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":"
                + "{\"images\":\"\",\"url\":\"https://web.example/ad/3\",\"title\":\"春季画展\"}}");
        // commit writes synchronously, so the flag is stored before StartActivity reads it and the
        // splash does not open the first-run guide.
        RuntimeEnvironment.getApplication().getSharedPreferences("mtx", Context.MODE_PRIVATE).edit()
                .putBoolean("isFirstLogin", false).commit();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The reply is handled asynchronously, so the test waits until a listener is attached to
        // the image; a click before then could start nothing.
        StubServerRule.waitFor("the advertisement", () -> start.findViewById(R.id.iv).hasOnClickListeners());
        start.findViewById(R.id.iv).performClick();

        StartAdverActivity ad = Robolectric.buildActivity(StartAdverActivity.class,
                shadowOf(start).getNextStartedActivityForResult().intent).setup().get();

        assertEquals("春季画展", ((TextView) ad.findViewById(R.id.tv_toolbar_title)).getText().toString());
        // The advertisement's WebView is assumed to be the first child of its frame, as in the
        // other WebView screens.
        assertEquals("https://web.example/ad/3", shadowOf((WebView) ((android.view.ViewGroup) ad.findViewById(R.id.fl_wv)).getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void withoutAnAddressItSaysSoAndCloses() {
        // as on a device, a screen that finishes while it is created is not resumed
        Activity ad = Robolectric.buildActivity(StartAdverActivity.class).create().get();

        assertEquals("没有地址...", ShadowToast.getTextOfLatestToast());
        assertTrue(ad.isFinishing());
    }
}
