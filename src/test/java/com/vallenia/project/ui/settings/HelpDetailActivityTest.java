/*
 * Builds HelpDetailActivity straight from an intent with "title" and "url" extras. It checks that
 * the WebView inside fl_wv loaded exactly that URL and that the toolbar shows exactly that title.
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

/** Nothing in the code starts this screen: it is started as declared, with the extras of a web page screen. */
@RunWith(RobolectricTestRunner.class)
public class HelpDetailActivityTest {

    /**
     * The rule is present even though no request is checked, so any request the screen sends at
     * start-up goes to the stub server.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void loadsTheGivenPageUnderTheGivenTitle() {
        HelpDetailActivity activity = Robolectric.buildActivity(HelpDetailActivity.class, new Intent()
                .putExtra("title", "帮助详情").putExtra("url", "https://test-mall.app.example/help-inner/7")).setup().get();

        WebView wv = (WebView) ((FrameLayout) activity.findViewById(R.id.fl_wv)).getChildAt(0);
        // The URL must load unchanged; no base is prefixed and nothing is encoded.
        assertEquals("https://test-mall.app.example/help-inner/7", shadowOf(wv).getLastLoadedUrl());
        // The toolbar title comes from the "title" extra, not from the page.
        assertEquals("帮助详情", ((TextView) activity.findViewById(R.id.tv_toolbar_title)).getText().toString());
    }
}
