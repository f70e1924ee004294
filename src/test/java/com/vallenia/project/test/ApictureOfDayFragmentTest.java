/*
 * Checks the two tabs of the picture-of-the-day screen: each loads its own page, and the page's
 * goDetail bridge opens the draw details screen with the given id. web finds a tab's WebView by
 * the title argument each fragment carries, and the other tests share it.
 */
package com.vallenia.project.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ApictureOfDayFragmentTest {

    @Rule
    public StubServerRule server = new StubServerRule(new File("stubs/server/data"));

    /** The web view of the tab with the given title. */
    public static WebView web(FragmentActivity activity, String title) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Matching on the title argument rather than on position makes the lookup independent
            // of the order in which fragments were added.
            if (title.equals(fragment.getArguments().getString("title"))) {
                return (WebView) fragment.getView().findViewById(R.id.wv);
            }
        }
        // Throwing an AssertionError makes a missing tab show up as a test failure naming the
        // title.
        throw new AssertionError("no tab " + title);
    }

    @Test
    public void eachTabLoadsItsPageAndThePageOpensADraw() throws Exception {
        ApictureOfDayActivity activity = ApictureOfDayActivityTest.open(server);

        assertEquals("http://test-mall.paintapp.example/spectrumMonday", shadowOf(web(activity, "最新")).getLastLoadedUrl());
        // The 热门 tab loads the same page as 最新, with choice=examine added as a query.
        assertEquals("http://test-mall.paintapp.example/spectrumMonday?choice=examine",
                shadowOf(web(activity, "热门")).getLastLoadedUrl());
        MaterialEvaluationActivityTest.js(web(activity, "最新"), "goDetail", "88");
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrawDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("88", detail.getStringExtra("id"));
    }
}
