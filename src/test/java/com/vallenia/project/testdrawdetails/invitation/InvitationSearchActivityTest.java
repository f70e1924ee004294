/*
 * Opens the invitation search from InvitationActivity's search button and checks one search round
 * trip against the stub server. The commentlist answer is set and the request log cleared before
 * any input, so the request count afterwards covers only the two clicks. The first click, with an
 * empty box, must send nothing; the second, with one character typed, sends one request whose key
 * and newsid are checked along with the result header and the found user.
 */
package com.vallenia.project.testdrawdetails.invitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InvitationSearchActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void searchesUsersForTheDrawingAndShowsThem() {
        InvitationActivity invitation = InvitationActivityTest.open(server);
        invitation.findViewById(R.id.ll_search).performClick();
        // The intent taken from the invitation screen carries the drawing id, which the search
        // later sends as newsid.
        InvitationSearchActivity activity = Robolectric.buildActivity(InvitationSearchActivity.class,
                shadowOf(invitation).getNextStartedActivity()).setup().get();
        server.server.respond("AndroidApi/other.php?m=commentlist", "{\"errorCode\":\"0\",\"errorMsg\":\"\","
                + "\"data\":[{\"userid\":\"9\",\"nickname\":\"老王\",\"portrait\":\"\",\"iscard\":\"0\","
                + "\"groups\":[\"山水\"],\"isinvite\":false}]}");
        server.server.clearRequests();

        EditText box = activity.findViewById(R.id.et);
        box.requestFocus();
        shadowOf(activity).setCurrentFocus(box); // the host reports no focus on its own
        activity.findViewById(R.id.iv_search).performClick(); // an empty box searches nothing
        box.setText("老");
        activity.findViewById(R.id.iv_search).performClick();
        StubServerRule.waitFor("the users found", () -> StartApp.visibleTexts(activity.getWindow().getDecorView()).contains("老王"));

        // Exactly one request proves that the empty-box click sent none; a count of two would mean
        // the empty search reached the server.
        assertEquals(1, server.requests("AndroidApi/other.php?m=commentlist").size());
        StubServer.Request sent = server.awaitRequest("AndroidApi/other.php?m=commentlist");
        assertEquals("老", sent.param("key"));
        assertEquals("7", sent.param("newsid"));
        List<String> texts = StartApp.visibleTexts(activity.getWindow().getDecorView());
        // The header quotes the typed key, so for 老 it reads 搜索 "老" 的结果.
        assertTrue(texts.toString(), texts.contains("搜索 \"老\" 的结果") && texts.contains("老王"));
    }
}
