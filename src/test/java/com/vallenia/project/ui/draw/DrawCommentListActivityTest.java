/*
 * Covers the draw's comment list and the reply screen. open() hosts a CommentaryView in a bare
 * activity and feeds it a draw parsed from JSON. It then taps the comment block and builds
 * DrawCommentListActivity from the started intent, waiting for the stubbed comment to show.
 * reply() goes on from that list through the comment's dialog to SendDrawCommentActivity, types
 * the text and taps the toolbar menu to send. Requests are cleared just before each screen acts,
 * so checks see only the list request or only the reply.
 */
package com.vallenia.project.ui.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.Gson;
import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.bean.DrawDetail;
import com.vallenia.project.testdrawdetails.view.CommentaryView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

/** The comments of a draw, and the reply a person writes to one (SendDrawCommentActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DrawCommentListActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The comment block of the draw's detail page opens the list of all comments. */
    private DrawCommentListActivity open() {
        // The list answer holds one comment, id 81 by user 5 (老王); the tests trace these ids into
        // the reply.
        server.server.respond("AndroidApi/other.php?m=allcomments_list", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":[{"
                + "\"id\":\"81\",\"userid\":\"5\",\"nickname\":\"老王\",\"content\":\"画得好\",\"tuserstate\":\"0\","
                + "\"inputtime\":\"昨天\"}]}");
        // A plain activity is enough, both as the view's host and as the source of the started
        // intent.
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        CommentaryView comments = new CommentaryView(detail);
        // The draw has id 31 and owner 9; the list request carries 31 as id, and the reply carries
        // 31 as newsid and 9 as tuserid.
        comments.setData(new Gson().fromJson("{\"id\":\"31\",\"userid\":\"9\",\"title\":\"荷花\",\"comment\":\"1\"}", DrawDetail.class));
        comments.findViewById(R.id.layout_comment).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        // Cleared here so that the list's own request is the one checked in
        // showsTheCommentsOfTheDraw.
        server.server.clearRequests();
        DrawCommentListActivity list = Robolectric.buildActivity(DrawCommentListActivity.class, intent).setup().get();
        StubServerRule.waitFor("the comments of the draw",
                () -> StartApp.visibleTexts(list.getWindow().getDecorView()).contains("画得好"));
        return list;
    }

    /** Replies to the listed comment: its dialog, then the reply screen with the given text. */
    private SendDrawCommentActivity reply(DrawCommentListActivity list, String text) {
        // Tapping the comment row opens a dialog, whose tv_reply item starts the reply screen.
        list.findViewById(R.id.ll_content).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_reply).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        SendDrawCommentActivity send = Robolectric.buildActivity(SendDrawCommentActivity.class, intent).setup().get();
        ((EditText) send.findViewById(R.id.et_content)).setText(text);
        // Cleared after the reply screen has started, so the request recorded after the tap is the
        // reply itself.
        server.server.clearRequests();
        // The toolbar menu icon is the send action.
        send.findViewById(R.id.iv_toolbar_menu).performClick();
        return send;
    }

    @Test
    public void showsTheCommentsOfTheDraw() {
        DrawCommentListActivity list = open();

        List<String> texts = StartApp.visibleTexts(list.getWindow().getDecorView());
        // The toolbar title 评论列表 shows, along with the comment's nickname, text and time.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("评论列表", "老王", "画得好", "昨天")));
        StubServer.Request request = server.request("AndroidApi/other.php?m=allcomments_list");
        assertEquals("31", request.param("id"));
        // catid 6 is not in the draw data given above, yet the list request carries it.
        assertEquals("6", request.param("catid"));
    }

    @Test
    public void aReplyIsSentToTheCommentItAnswers() {
        // The replier is user 42; the request is checked for the other parties' ids, not this one.
        server.signIn("42", "小明");
        SendDrawCommentActivity send = reply(open(), "谢谢");
        StubServerRule.waitFor("the reply to be sent", () -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));

        // The reply screen's title names the comment's author, 老王.
        assertEquals("回复 - 老王", ((android.widget.TextView) send.findViewById(R.id.tv_toolbar_title)).getText().toString());
        StubServer.Request request = server.awaitRequest("AndroidApi/other.php?m=allcomments");
        assertEquals("谢谢", request.param("content"));
        // The ids map as follows: newsid 31 from the draw, tuserid 9 the draw's owner, ruserid 5
        // the comment's author, messageid 81 the comment's id.
        assertEquals("31", request.param("newsid"));
        assertEquals("9", request.param("tuserid"));
        assertEquals("5", request.param("ruserid"));
        assertEquals("81", request.param("messageid"));
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        // A sent reply closes the screen.
        assertTrue(send.isFinishing());
    }

    @Test
    public void anEmptyReplyIsNotSent() {
        server.signIn("42", "小明");
        SendDrawCommentActivity send = reply(open(), "");
        // No answer is awaited; a fixed settle gives a send the chance to happen before asserting
        // that none did.
        StubServerRule.settle(500);

        // A null from request means no reply request was recorded.
        assertNull(server.request("AndroidApi/other.php?m=allcomments"));
        assertTrue(!send.isFinishing());
    }
}
