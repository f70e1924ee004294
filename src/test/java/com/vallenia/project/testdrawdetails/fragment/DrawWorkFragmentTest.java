/*
 * Checks the copies page of drawing 7: DrawWorkFragment's WebView loads the painting_content copys
 * URL, and a goCopysDetail bridge call opens OpusDetailActivity2 with the page's id passed through
 * unchanged as the id extra.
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
import com.vallenia.project.testbookdetails.OpusDetailActivity2;

@RunWith(RobolectricTestRunner.class)
public class DrawWorkFragmentTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void showsTheCopiesPageAndOpensAWorkThePageNames() throws Exception {
        DrawDetailActivity activity = DrawDetailActivityTest.open(server, "0");
        WebView wv = DrawDetailActivityTest.webView(activity, DrawWorkFragment.class);

        assertEquals("http://test-mall.gallery.example/painting_content/7/copys", shadowOf(wv).getLastLoadedUrl());
        // The id 33 is unrelated to the drawing id, which shows that the extra carries the page's
        // argument rather than the drawing being viewed.
        Intent started = DrawDetailActivityTest.callPage(wv, "goCopysDetail", "33");
        assertEquals(OpusDetailActivity2.class.getName(), started.getComponent().getClassName());
        assertEquals("33", started.getStringExtra("id"));
    }
}
