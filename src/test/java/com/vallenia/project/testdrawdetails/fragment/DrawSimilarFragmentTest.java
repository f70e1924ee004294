/*
 * Checks the similar-paintings page of drawing 7, served over http from a different host than the
 * huaga and material pages, and two of its bridge calls: goPaintDetail opens another
 * DrawDetailActivity for the named drawing, and goPaintingAddSame opens SendDrawActivity.
 */
package com.vallenia.project.testdrawdetails.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.vallenia.project.StubServerRule;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.testdrawdetails.DrawDetailActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import com.vallenia.project.ui.draw.SendDrawActivity;

@RunWith(RobolectricTestRunner.class)
public class DrawSimilarFragmentTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void showsTheSimilarPageAndOpensTheDrawingThePageNames() throws Exception {
        DrawDetailActivity activity = DrawDetailActivityTest.open(server, "0");
        WebView wv = DrawDetailActivityTest.webView(activity, DrawSimilarFragment.class);

        assertEquals("http://test-mall.gallery.example/same/paint/7", shadowOf(wv).getLastLoadedUrl());
        // Passing 8 rather than 7 shows that the new detail screen takes its id from the page's
        // call, not from the drawing already shown.
        Intent started = DrawDetailActivityTest.callPage(wv, "goPaintDetail", "8");
        assertEquals(DrawDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("8", started.getStringExtra("id"));
        // This second call is checked only for its destination, with no extras asserted.
        assertEquals(SendDrawActivity.class.getName(),
                DrawDetailActivityTest.callPage(wv, "goPaintingAddSame", "8").getComponent().getClassName());
    }
}
