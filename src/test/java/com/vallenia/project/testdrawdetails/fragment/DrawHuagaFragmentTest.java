/*
 * Checks the huaga page of drawing 7 inside DrawDetailActivity: its WebView loads the
 * painting_content huaga URL, and the addHuaga bridge call sends a guest to LoginActivity but,
 * once the stub server has a signed-in user, opens AddIntoHuagaActivity2 for the drawing.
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
import com.vallenia.project.testdrawdetails.AddIntoHuagaActivity2;
import com.vallenia.project.ui.login.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class DrawHuagaFragmentTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void showsTheHuagaPageAndAddsTheDrawingOnlyForASignedInUser() throws Exception {
        DrawDetailActivity activity = DrawDetailActivityTest.open(server, "0");
        WebView wv = DrawDetailActivityTest.webView(activity, DrawHuagaFragment.class);

        assertEquals("https://test-mall.drawapp.example/painting_content/7/huaga", shadowOf(wv).getLastLoadedUrl());
        // The same call is made twice with the same arguments, so sign-in is the only thing that
        // changes where it leads.
        Intent guest = DrawDetailActivityTest.callPage(wv, "addHuaga", "7", "t.jpg", "春山", "一幅山水");
        assertEquals(LoginActivity.class.getName(), guest.getComponent().getClassName());

        server.signIn("42", "小明");
        Intent started = DrawDetailActivityTest.callPage(wv, "addHuaga", "7", "t.jpg", "春山", "一幅山水");
        assertEquals(AddIntoHuagaActivity2.class.getName(), started.getComponent().getClassName());
        // The extra key darwId is matched exactly as spelled, so renaming it on either side breaks
        // this assertion.
        assertEquals("7", started.getStringExtra("darwId"));
    }
}
