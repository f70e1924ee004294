/*
 * Reaches InvitationActivity the way a user does, through the share popup of a drawing detail, and
 * checks what it shows. The static open helper is shared with the other invitation tests: it signs
 * in, opens the detail, taps the share-request item, builds the invitation screen from the intent
 * that tap started and waits for its first server request. The test checks the tabs 关注 and 受访 and
 * that the search button passes the drawing id 7 on.
 */
package com.vallenia.project.testdrawdetails.invitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.testdrawdetails.DrawDetailActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InvitationActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** A signed-in user opens the invitation from the share popup of drawing 7. */
    public static InvitationActivity open(StubServerRule server) {
        server.signIn("42", "小明");
        DrawDetailActivity detail = DrawDetailActivityTest.open(server, "0");
        // shareClick is called directly with a null view; the popup it shows is then read back as
        // the latest dialog.
        detail.shareClick(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_request).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Requests made while opening the detail are cleared, so the awaited rcomment_follow
        // request can only come from the invitation screen.
        server.server.clearRequests();
        InvitationActivity activity = Robolectric.buildActivity(InvitationActivity.class, intent).setup().get();
        // Callers get a screen whose follow list has already been asked for, so any answer for it
        // must be set before open is called.
        server.awaitRequest("AndroidApi/mtx_rcomment.php?m=rcomment_follow");
        return activity;
    }

    @Test
    public void showsTheTabsAndOpensTheSearchForTheDrawing() {
        InvitationActivity activity = open(server);

        List<String> texts = StartApp.visibleTexts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("关注") && texts.contains("受访"));
        activity.findViewById(R.id.ll_search).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(InvitationSearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("7", search.getStringExtra("id"));
    }
}
