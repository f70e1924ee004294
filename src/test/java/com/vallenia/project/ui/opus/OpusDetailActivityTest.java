/*
 * Opens OpusDetailActivity directly with the "id" extra and canned work data, then checks what it
 * shows and sends. The static open helper registers work 61 of owner 5 with seven likers, starts
 * the page and waits for its content text. The other opus tests reuse this helper, so its values
 * appear in their assertions. The tests cover display, deletion by the owner, the missing-id case,
 * and a reload after the comment screen returns RESULT_OK. That reload must replace the toolbar
 * menu and the liker row rather than add to them.
 */
package com.vallenia.project.ui.opus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;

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

/**
 * A work's detail page, which nothing in the code starts: it is opened as declared, with the "id" extra. The
 * comment, like and send-comment screens are opened from it (see their tests, which use {@link #open}).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OpusDetailActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** Opens work 61 of user 5, with two materials, two comments and seven likes. */
    static OpusDetailActivity open(StubServerRule server) {
        // Builds seven liker objects, u1 to u7. The ternary puts a comma before every entry except
        // the first, so i=1 appends {...} and i=2 appends ,{...}.
        StringBuilder likes = new StringBuilder();
        for (int i = 1; i <= 7; i++) {
            likes.append(i > 1 ? "," : "").append("{\"userid\":\"").append(i).append("\",\"nickname\":\"u").append(i).append("\"}");
        }
        // Two materials, an empty recommend list and an empty thumb; comment is "2" and zambia is
        // "7", matching the seven likers built above.
        server.server.respond("AndroidApi/painting.php?m=painting_copys_content", "{\"errorCode\":\"0\",\"errorMsg\":\"\","
                + "\"data\":{\"id\":\"61\",\"userid\":\"5\",\"nickname\":\"老王\",\"content\":\"临摹一幅\",\"fication\":\"油画\","
                + "\"inputtime\":\"昨天\",\"thumb\":\"\",\"comment\":\"2\",\"zambia\":\"7\",\"material\":[{\"keyid\":\"7\",\"keyname\":\"水彩纸\",\"number\":\"1张\"},"
                + "{\"keyid\":\"8\",\"keyname\":\"狼毫笔\",\"number\":\"2支\"}],\"recommend\":[],\"zambia_list\":[" + likes + "]}}");
        // Started exactly as declared, with only the "id" extra and no caller.
        OpusDetailActivity detail = Robolectric.buildActivity(OpusDetailActivity.class,
                new Intent().putExtra("id", "61")).setup().get();
        // Returns only once the content is visible, so callers can click views that depend on the
        // loaded work.
        StubServerRule.waitFor("the work", () -> StartApp.visibleTexts(detail.getWindow().getDecorView()).contains("临摹一幅"));
        return detail;
    }

    @Test
    public void showsTheWork() {
        OpusDetailActivity detail = open(server);

        List<String> texts = StartApp.visibleTexts(detail.getWindow().getDecorView());
        // The date and comment count are shown decorated ("发布于 昨天", "2条评论"), so the page formats
        // inputtime and comment before it displays them.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("临摹一幅", "老王", "油画", "发布于 昨天", "2条评论",
                "水彩纸", "狼毫笔")));
        assertEquals("61", server.request("AndroidApi/painting.php?m=painting_copys_content").param("id"));
    }

    @Test
    public void itsOwnerDeletesIt() {
        // Signs in as user 5, the same id as the work's userid.
        server.signIn("5", "老王");
        OpusDetailActivity detail = open(server);

        Toolbar toolbar = detail.findViewById(R.id.toolbar);
        // Fires the toolbar item as if it were picked from the menu; the confirmation dialog's
        // positive button then sends the delete.
        toolbar.getMenu().performIdentifierAction(R.id.toolbar_delete, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.materialdialog_positive).performClick();
        // The page finishes after the delete succeeds, so finishing is the signal to wait for.
        StubServerRule.waitFor("the work to be deleted", detail::isFinishing);

        StubServer.Request request = server.awaitRequest("AndroidApi/painting.php?m=painting_copys_del");
        assertEquals("61", request.param("id"));
        assertEquals("作品已删除", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void withoutAnIdItClosesAndAsksNothing() {
        // No extras at all, not even an empty "id".
        OpusDetailActivity detail = Robolectric.buildActivity(OpusDetailActivity.class).setup().get();
        // There is nothing to wait for here, so background work gets time to run before the test
        // asserts that no request was made.
        StubServerRule.settle(500);

        assertTrue(detail.isFinishing());
        // request returns null when the path was never called.
        assertNull(server.request("AndroidApi/painting.php?m=painting_copys_content"));
    }

    @Test
    public void aSentCommentReloadsTheWorkWithoutDoublingMenuOrLikes() {
        OpusDetailActivity detail = open(server);
        // The comment button of the bottom bar, which starts the send-comment screen.
        detail.findViewById(R.id.v_bottom_bar).findViewById(R.id.fl_comment).performClick();
        Intent send = shadowOf(detail).getNextStartedActivity();
        // Replaces the first canned work: three comments, one liker and no materials, so the
        // reload is visible in the texts and counts.
        server.server.respond("AndroidApi/painting.php?m=painting_copys_content", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":"
                + "{\"id\":\"61\",\"userid\":\"5\",\"content\":\"临摹一幅\",\"comment\":\"3\",\"zambia\":\"1\",\"material\":[],"
                + "\"recommend\":[],\"zambia_list\":[{\"userid\":\"1\",\"nickname\":\"u1\"}]}}");
        // Delivering RESULT_OK for the send-comment intent is what triggers the reload.
        shadowOf(detail).receiveResult(send, Activity.RESULT_OK, null);
        StubServerRule.waitFor("the reloaded work", () -> StartApp.visibleTexts(detail.getWindow().getDecorView()).contains("3条评论"));

        // Two menu items and one child in ll_users (the single new liker, where there were seven
        // before) show that the views were rebuilt and not appended to.
        assertEquals(2, ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().size());
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.ll_users)).getChildCount());
    }
}
