/*
 * Builds the activity-publishing web screen with no intent extras and nobody signed in, and waits
 * for its page to load. It then checks the fixed page address, the toast from the complete button,
 * and that the back icon finishes the activity.
 */
package com.vallenia.project.testpersonalcenter.actvities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReleaseActivitiesActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void loadsTheActivityFormAndCompletes() {
        ReleaseActivitiesActivity activity = Robolectric.buildActivity(ReleaseActivitiesActivity.class).setup().get();
        WebView wv = (WebView) activity.findViewById(R.id.wv);
        // The WebView load is not finished by setup, so the test polls until a URL has been
        // recorded before comparing it. No sign-in happens in this test, so the id in the expected
        // address does not come from one.
        StubServerRule.waitFor("the activity form", () -> shadowOf(wv).getLastLoadedUrl() != null);

        assertEquals("http://test-mall.shop.example/u/activityUp/21879", shadowOf(wv).getLastLoadedUrl());
        activity.findViewById(R.id.tv_complete).performClick();
        assertEquals("完成", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
