/*
 * Goes from the help screen to the feedback screen and back out through their JavaScript bridges.
 * The help screen is built with an http help URL, and its bridge's goFeedback starts
 * FeedBackActivity, which loads the https feedback page. Calling RouteGo on the feedback screen's
 * bridge is expected to show "已提交反馈" and finish that screen.
 */
package com.vallenia.project.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void opensFromTheHelpPageAndClosesWhenTheFeedbackIsSent() {
        // Built directly with a url extra instead of being opened through settings; only the
        // bridge call matters here.
        HelpAndFeedBackActivity help = Robolectric.buildActivity(HelpAndFeedBackActivity.class,
                new Intent().putExtra("url", "http://test-mall.app.example/help")).setup().get();
        ((HelpAndFeedBackActivity.HelpAndFeedbackInterface) shadowOf(webView(help)).getJavascriptInterface("androidJs")).goFeedback();
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class, shadowOf(help).getNextStartedActivity()).setup().get();
        // The feedback page is https even though the help screen was given an http URL, so the
        // feedback URL does not follow the help URL's scheme.
        assertEquals("https://test-mall.app.example/feedback", shadowOf(webView(activity)).getLastLoadedUrl());

        ((FeedBackActivity.FeedbackInterface) shadowOf(webView(activity)).getJavascriptInterface("androidJs")).RouteGo();
        // Finishing happens after the bridge call is handled, so the test polls isFinishing.
        StubServerRule.waitFor("the screen to close", activity::isFinishing);

        assertEquals("已提交反馈", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /**
     * The WebView has no id to find it by; it is taken as the first child of the fl_wv frame, so
     * anything placed before it would break every caller.
     */
    private static WebView webView(android.app.Activity activity) {
        return (WebView) ((FrameLayout) activity.findViewById(R.id.fl_wv)).getChildAt(0);
    }
}
