/*
 * Checks the comment list of a work by following the path a user takes. The detail page of work 61
 * is opened with a canned work, its comment count is clicked, and the intent it started for a
 * result is replayed into a new OpusCommentListActivity. The canned list response is registered
 * before any screen starts. Recorded requests are cleared after the detail page loads, so the
 * assertions see only what the list screen sent. The reply test continues from the list into
 * SendOpusCommentActivity and checks the parameters that tie the reply to comment 81 by user 7.
 */
package com.vallenia.project.ui.opus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

/** The comments of a work, opened from its detail page, and a reply to one (SendOpusCommentActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OpusCommentListActivityTest {

    /**
     * A fresh stub server for each test; the helper and the assertions of that test share its
     * canned responses and recorded requests.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    private OpusCommentListActivity open() {
        // Registered before the detail page opens, so the list finds its one comment (id 81, by
        // user 7) as soon as it loads.
        server.server.respond("AndroidApi/other.php?m=allcomments_list", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":[{"
                + "\"id\":\"81\",\"userid\":\"7\",\"nickname\":\"小李\",\"content\":\"好看\",\"tuserstate\":\"0\"}]}");
        OpusDetailActivity detail = OpusDetailActivityTest.open(server);
        detail.findViewById(R.id.tv_comment_num).performClick();
        // The count starts the list for a result, so taking that intent gives the list the extras
        // the detail page really sends.
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        // Drops the detail page's own requests, so later lookups match only calls made by the
        // list.
        server.server.clearRequests();
        OpusCommentListActivity list = Robolectric.buildActivity(OpusCommentListActivity.class, started.intent).setup().get();
        // The comment arrives asynchronously, so the helper returns only once its text is visible.
        StubServerRule.waitFor("the comments", () -> StartApp.visibleTexts(list.getWindow().getDecorView()).contains("好看"));
        return list;
    }

    @Test
    public void showsTheCommentsOfTheWork() {
        OpusCommentListActivity list = open();

        List<String> texts = StartApp.visibleTexts(list.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("评论列表", "小李", "好看")));
        StubServer.Request request = server.request("AndroidApi/other.php?m=allcomments_list");
        // The detail page passed work 61, and the list sends it both as id and as catid.
        assertEquals("61", request.param("id"));
        assertEquals("61", request.param("catid"));
    }

    @Test
    public void aReplyIsSentToTheCommentItAnswers() {
        // Signed in, because the send-comment screen closes and opens the login when no one is
        // signed in (see SendOpusCommentActivityTest).
        server.signIn("42", "小明");
        OpusCommentListActivity list = open();

        // Clicking the comment row opens a dialog, and its reply action starts
        // SendOpusCommentActivity for that comment.
        list.findViewById(R.id.ll_content).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_reply).performClick();
        SendOpusCommentActivity send = Robolectric.buildActivity(SendOpusCommentActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // The title is built from the nickname of the comment being answered.
        assertEquals("回复 - 小李", ((TextView) send.findViewById(R.id.tv_toolbar_title)).getText().toString());
        ((EditText) send.findViewById(R.id.et_content)).setText("谢谢");
        // Cleared so that the awaited request is the reply and not the list load.
        server.server.clearRequests();
        send.findViewById(R.id.iv_toolbar_menu).performClick();
        StubServerRule.waitFor("the reply to be sent", () -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));

        StubServer.Request request = server.awaitRequest("AndroidApi/other.php?m=allcomments");
        assertEquals("61", request.param("newsid"));
        // tuserstate is 1 here, while a plain comment in SendOpusCommentActivityTest sends 0;
        // ruserid and messageid are the author (7) and id (81) of the answered comment.
        assertEquals("1", request.param("tuserstate"));
        assertEquals("7", request.param("ruserid"));
        assertEquals("81", request.param("messageid"));
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
    }
}
