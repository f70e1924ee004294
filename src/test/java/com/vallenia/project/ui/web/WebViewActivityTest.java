/*
 * Tests WebViewActivity with two kinds of input. A url and title come from a caller,
 * SetPasswordActivity's agreement link, and that page is loaded under the title 注册协议. Bare HTML
 * comes through the content extra and is loaded as data. When that page finishes without a title,
 * the toolbar falls back to the site name 示例站.
 */
package com.vallenia.project.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.ui.login.SetPasswordActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Reads the toolbar title text that both tests assert on.
     */
    private static String title(WebViewActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_toolbar_title)).getText().toString();
    }

    @Test
    public void loadsThePageItsCallerGivesUnderTheCallersTitle() {
        SetPasswordActivity caller = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        // Tapping the agreement link yields the intent whose extras the web screen is built from.
        caller.findViewById(R.id.tv_agreement).performClick();
        Intent started = shadowOf(caller).getNextStartedActivity();
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();

        assertEquals("http://test-mall.example/register_agreement", shadowOf(activity.wv).getLastLoadedUrl());
        assertEquals("注册协议", title(activity));
    }

    @Test
    public void contentWithoutUrlIsShownAndAnUntitledPageGetsTheSiteName() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("content", "<p>正文</p>");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The HTML is loaded with loadDataWithBaseURL, and the loaded data must end with the given
        // content.
        assertTrue(shadowOf(activity.wv).getLastLoadDataWithBaseURL().data.endsWith("<p>正文</p>"));

        // Robolectric's WebView loads nothing, so the page-finished callback is invoked by hand to
        // trigger the title fallback.
        shadowOf(activity.wv).getWebViewClient().onPageFinished(activity.wv, "about:blank");
        // The title is filled in asynchronously, so the test waits for 示例站.
        StubServerRule.waitFor("the site name as title", () -> "示例站".equals(title(activity)));
        assertEquals("示例站", title(activity));
    }
}
