/*
 * Checks the send-comment screen reached from a work's bottom bar. open() uses
 * OpusDetailActivityTest.open, clicks the comment button, clears the detail page's requests and
 * replays the intent that was started for a result. A signed-in comment must post to allcomments
 * with the work and owner ids, show "评论成功" and set RESULT_OK. Without a login, the screen finishes
 * and starts LoginActivity.
 */
package com.vallenia.project.ui.opus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.ui.login.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SendOpusCommentActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The comment button of the work's bottom bar opens the comment screen. */
    private SendOpusCommentActivity open() {
        OpusDetailActivity detail = OpusDetailActivityTest.open(server);
        detail.findViewById(R.id.v_bottom_bar).findViewById(R.id.fl_comment).performClick();
        // Started for a result; the detail page reloads on RESULT_OK (see OpusDetailActivityTest).
        Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
        // Cleared so that the awaited request is the comment post alone.
        server.server.clearRequests();
        return Robolectric.buildActivity(SendOpusCommentActivity.class, intent).setup().get();
    }

    @Test
    public void aCommentIsSentAndReported() {
        server.signIn("42", "小明");
        SendOpusCommentActivity send = open();

        ((EditText) send.findViewById(R.id.et_content)).setText("好看");
        send.findViewById(R.id.iv_toolbar_menu).performClick();
        StubServerRule.waitFor("the comment to be sent", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));

        StubServer.Request request = server.awaitRequest("AndroidApi/other.php?m=allcomments");
        // catid and newsid both carry work 61 and tuserid carries its owner 5; tuserstate is 0
        // here, while a reply in OpusCommentListActivityTest sends 1.
        assertEquals("61", request.param("catid"));
        assertEquals("61", request.param("newsid"));
        assertEquals("5", request.param("tuserid"));
        assertEquals("0", request.param("tuserstate"));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // RESULT_OK is the result OpusDetailActivityTest delivers to trigger its reload.
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
    }

    @Test
    public void withoutALoginItOpensTheLogin() {
        // No sign-in, so the screen gives up at once.
        SendOpusCommentActivity send = open();

        assertTrue(send.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());
    }
}
