/*
 * Robolectric tests of the copy-work page, a WebView screen reached from a drawing's works tab.
 * intent() opens the drawing detail screen, calls its page's goCopysDetail bridge with work 33 to
 * get the intent the app would start, registers the work answer and clears earlier requests.
 * open() starts the screen from that intent and waits until the work is stored and the page has
 * been handed a UAUidToken script. The tests then check which login the page is handed, which
 * depends on the URL the WebView shows, and that a comment needs a login and text.
 */
package com.vallenia.project.testbookdetails;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.testdrawdetails.DrawDetailActivityTest;
import com.vallenia.project.testdrawdetails.fragment.DrawWorkFragment;
import com.vallenia.project.ui.login.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OpusDetailActivity2Test {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** Opens work 33 of author "9" as the copies page of a drawing does (goCopysDetail). */
    public static OpusDetailActivity2 open(StubServerRule server) throws Exception {
        OpusDetailActivity2 activity = Robolectric.buildActivity(OpusDetailActivity2.class, intent(server)).setup().get();
        // String.valueOf turns a missing URL into "null", which fails the prefix check, so the
        // wait goes on until a UAUidToken script has actually been loaded.
        StubServerRule.waitFor("the work and the page told the user", () -> StubServerRule.stored(
                activity, "opusDetail") != null && String.valueOf(shadowOf((WebView) activity.findViewById(R.id.wv))
                .getLastLoadedUrl()).startsWith("javascript:UAUidToken"));
        return activity;
    }

    private static Intent intent(StubServerRule server) throws Exception {
        DrawDetailActivity detail = DrawDetailActivityTest.open(server, "0");
        Intent intent = DrawDetailActivityTest.callPage(
                DrawDetailActivityTest.webView(detail, DrawWorkFragment.class), "goCopysDetail", "33");
        // Registered after the detail screen has done its own work. Clearing requests then leaves
        // only this screen's requests for the lookups in the tests.
        server.server.respond("AndroidApi/painting.php?m=painting_copys_content", "{\"errorCode\":\"0\",\"errorMsg\":\"\","
                + "\"data\":{\"id\":\"33\",\"userid\":\"9\",\"content\":\"临摹春山\",\"thumb\":\"http://img.example/o.jpg\"}}");
        server.server.clearRequests();
        return intent;
    }

    @Test
    public void showsTheWorkPageAndAsksForTheWork() throws Exception {
        WebView wv = open(server).findViewById(R.id.wv);

        // the page is told that no one is logged in
        assertEquals("javascript:UAUidToken('-1','-1')", shadowOf(wv).getLastLoadedUrl());
        assertEquals("33", server.request("AndroidApi/painting.php?m=painting_copys_content").param("id"));
    }

    @Test
    public void onlyTheWorksOwnPageIsHandedTheLogin() throws Exception {
        server.signIn("42", "小明");
        WebView wv = open(server).findViewById(R.id.wv);

        // The work's own URL gets the signed-in id 42 and its token from isLogin.
        wv.loadUrl("http://test.artapp.example/copys_content/33");
        DrawDetailActivityTest.callPage(wv, "isLogin");
        assertEquals("javascript:UAUidToken('42','t42')", shadowOf(wv).getLastLoadedUrl());

        // Any other URL gets the -1 values even while signed in, so the login is handed only to
        // the work's page.
        wv.loadUrl("http://elsewhere.example/"); // a link the page followed
        DrawDetailActivityTest.callPage(wv, "isLogin");
        assertEquals("javascript:UAUidToken('-1','-1')", shadowOf(wv).getLastLoadedUrl());
    }

    @Test
    public void aCommentNeedsALoginAndText() throws Exception {
        OpusDetailActivity2 guest = open(server);
        WebView wv = guest.findViewById(R.id.wv);
        // goComment without a login returns an intent for the login screen instead of opening the
        // comment box.
        assertEquals(LoginActivity.class.getName(),
                DrawDetailActivityTest.callPage(wv, "goComment", "33", "9").getComponent().getClassName());
        guest.findViewById(R.id.iv_comment).performClick();
        // Sending with an empty comment gives this toast, checked here on the guest screen.
        assertEquals("评论不能为空!", ShadowToast.getTextOfLatestToast());

        server.signIn("42", "小明");
        OpusDetailActivity2 activity = open(server);
        wv = activity.findViewById(R.id.wv);
        // goComment sets the work and author the comment goes to, which reappear as newsid 33 and
        // tuserid 9 in the request.
        DrawDetailActivityTest.callPage(wv, "goComment", "33", "9");
        ((EditText) activity.findViewById(R.id.et_comment)).setText("好画");
        activity.findViewById(R.id.iv_comment).performClick();
        StubServerRule.waitFor("the comment's answer", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));

        StubServer.Request sent = server.request("AndroidApi/other.php?m=allcomments");
        assertEquals("33", sent.param("newsid"));
        assertEquals("9", sent.param("tuserid"));
        assertEquals("好画", sent.param("content"));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
    }
}
