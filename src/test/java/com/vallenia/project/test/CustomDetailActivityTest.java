/*
 * Robolectric tests of CustomDetailActivity, which starts from the intent that CustomActivity
 * fires when its web page calls copysContent. open stubs the content answer for work 55 by user 3,
 * fires that call, builds the detail screen from the started intent and waits until the work is
 * stored and the page has been sent the user's id and token. The tests then cover posting a
 * comment through the comment bar, a share call when the server sent no work, and an empty work
 * id, which closes the screen during create.
 */
package com.vallenia.project.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CustomDetailActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule(new File("stubs/server/data"));

    /** The detail of work 55 (by user 3) as the custom page opens it. */
    static CustomDetailActivity open(StubServerRule server) throws Exception {
        // The stub answers content requests with work 55 and author 3; the comment test expects
        // these values back as request parameters.
        server.server.respond("AndroidApi/painting.php?m=painting_copys_content", "{\"errorCode\":\"0\",\"errorMsg\":\"\","
                + "\"data\":{\"id\":\"55\",\"userid\":\"3\",\"content\":\"临摹山水\",\"thumb\":\"http://img.app.example/55.png\"}}");
        CustomActivity custom = CustomActivityTest.open(server);
        // Calls copysContent on the custom page's JavaScript bridge with the work id 55 and three
        // further string arguments. This makes CustomActivity start the detail screen.
        MaterialEvaluationActivityTest.js(MaterialEvaluationActivityTest.web(custom), "copysContent", "55", "k", "q", "u");
        // Dropping the recorded requests means server.request in the tests sees only what the
        // detail screen asked for.
        server.server.clearRequests();
        CustomDetailActivity detail = Robolectric.buildActivity(CustomDetailActivity.class,
                shadowOf(custom).getNextStartedActivity()).setup().get();
        // Both conditions are needed: the stored work shows that the content answer was parsed,
        // and the UAUidToken call shows that the page was initialised. String.valueOf turns a null
        // last URL into the text "null", so startsWith cannot throw before anything has loaded.
        StubServerRule.waitFor("the work and the page told the user", () -> StubServerRule.stored(
                detail, "opusDetail") != null && String.valueOf(shadowOf((WebView) detail.findViewById(R.id.wv))
                .getLastLoadedUrl()).startsWith("javascript:UAUidToken"));
        return detail;
    }

    @Test
    public void loadsTheWorkAndSendsAComment() throws Exception {
        CustomDetailActivity detail = open(server);
        WebView web = (WebView) detail.findViewById(R.id.wv);

        // The content request carries the work id from the copysContent call as its id parameter.
        assertEquals("55", server.request("AndroidApi/painting.php?m=painting_copys_content").param("id"));
        // The page receives the user id and the token as two quoted strings in a single call.
        assertEquals("javascript:UAUidToken('42','t42')", shadowOf(web).getLastLoadedUrl());
        // goComment gets the work id and the author id; it must make the emoji and comment bar
        // visible.
        MaterialEvaluationActivityTest.js(web, "goComment", "55", "3");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.emo_linear).getVisibility());
        ((EditText) detail.findViewById(R.id.et_comment)).setText("好画");
        detail.findViewById(R.id.iv_comment).performClick();
        // The toast appears only after the server answers the comment, so the test polls for it.
        StubServerRule.waitFor("the comment's answer", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));

        // newsid must be the work and tuserid the author given to goComment, and content must be
        // the typed text.
        StubServer.Request sent = server.awaitRequest("AndroidApi/other.php?m=allcomments");
        assertEquals("55", sent.param("newsid"));
        assertEquals("3", sent.param("tuserid"));
        assertEquals("好画", sent.param("content"));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // On success the page is sent a comment call with the nickname, the text and the user id.
        // startsWith allows more arguments to follow.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:comment(\"小明\",\"好画\",'42')"));
    }

    @Test
    public void thePagesShareWithoutTheWorkOpensNoSharePopup() throws Exception {
        // data is an empty string rather than an object, so no work can be parsed.
        server.server.respond("AndroidApi/painting.php?m=painting_copys_content", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":\"\"}");
        CustomActivity custom = CustomActivityTest.open(server);
        MaterialEvaluationActivityTest.js(MaterialEvaluationActivityTest.web(custom), "copysContent", "55", "k", "q", "u");
        CustomDetailActivity detail = Robolectric.buildActivity(CustomDetailActivity.class,
                shadowOf(custom).getNextStartedActivity()).setup().get();
        // Records whatever dialog is current before the share call; this may be null if none has
        // been shown.
        Dialog shown = ShadowDialog.getLatestDialog();

        MaterialEvaluationActivityTest.js((WebView) detail.findViewById(R.id.wv), "share", "临摹山水", "", "", "");

        // The newest dialog is the same object as before, so the share call opened no popup.
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void openedWithoutAWorkTheScreenCloses() throws Exception {
        CustomActivity custom = CustomActivityTest.open(server);
        // The work id argument is empty.
        MaterialEvaluationActivityTest.js(MaterialEvaluationActivityTest.web(custom), "copysContent", "", "k", "q", "u");

        // Only create() runs, so isFinishing reflects a finish() call made during onCreate.
        assertTrue(Robolectric.buildActivity(CustomDetailActivity.class, shadowOf(custom).getNextStartedActivity())
                .create().get().isFinishing());
    }
}
