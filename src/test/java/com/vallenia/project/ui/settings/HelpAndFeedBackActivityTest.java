/*
 * Opens the help screen from the settings feedback row and checks that it loads the http help page
 * under the toolbar title "帮助与意见反馈". The test then calls helpInner on the page's "androidJs"
 * bridge. That call is expected to start FeedBackActivity with the article title and an https
 * help-inner URL built from the article path.
 */
package com.vallenia.project.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpAndFeedBackActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void opensFromSettingsOnTheHelpPageWhoseArticlesOpenInside() {
        // Settings supplies the help URL itself; no url extra is set by the test.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.tv_feedback).performClick();
        HelpAndFeedBackActivity activity = Robolectric.buildActivity(HelpAndFeedBackActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        // The WebView is read as the frame's first child because it is not found by id.
        WebView wv = (WebView) ((FrameLayout) activity.findViewById(R.id.fl_wv)).getChildAt(0);
        assertEquals("http://test-mall.app.example/help", shadowOf(wv).getLastLoadedUrl());
        assertEquals("帮助与意见反馈", ((TextView) activity.findViewById(R.id.tv_toolbar_title)).getText().toString());

        ((HelpAndFeedBackActivity.HelpAndFeedbackInterface) shadowOf(wv).getJavascriptInterface("androidJs")).helpInner("a/b", "如何发布");

        // helpInner opens FeedBackActivity, not HelpDetailActivity, for an article.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedBackActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("如何发布", started.getStringExtra("title"));
        assertEquals("https://test-mall.app.example/help-inner/a%2Fb", started.getStringExtra("url"));
    }
}
