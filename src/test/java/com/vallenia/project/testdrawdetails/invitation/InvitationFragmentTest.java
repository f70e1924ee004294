/*
 * Checks the two list tabs of InvitationActivity against canned server answers: one followed user,
 * and an empty fans list that must show the no-content layout. The private tab helper picks a
 * tab's view by the url argument its fragment was created with, so tabs are found by endpoint
 * rather than by position.
 */
package com.vallenia.project.testdrawdetails.invitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InvitationFragmentTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Matching is on the end of the url argument, so m must be the full method name such as
     * rcomment_follow; if no fragment matches, the AssertionError carries m.
     */
    private View tab(InvitationActivity activity, String m) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getString("url").endsWith("m=" + m)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(m);
    }

    @Test
    public void eachTabListsItsUsersOrSaysThereAreNone() {
        // Both answers are set before open, because the screen asks for them while it is being
        // built.
        server.server.respond("AndroidApi/mtx_rcomment.php?m=rcomment_follow", "{\"errorCode\":\"0\",\"errorMsg\":\"\","
                + "\"data\":[{\"userid\":\"9\",\"nickname\":\"老王\",\"portrait\":\"\",\"iscard\":\"3\","
                + "\"groups\":[\"山水\"],\"isinvite\":false}]}");
        server.server.respond("AndroidApi/mtx_rcomment.php?m=rcomment_fans", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":\"\"}");

        InvitationActivity activity = InvitationActivityTest.open(server);
        // The wait covers both tabs at once, since the two answers can arrive in either order.
        StubServerRule.waitFor("the followed users and the empty fans tab", () -> StartApp.visibleTexts(tab(activity, "rcomment_follow"))
                .contains("老王") && tab(activity, "rcomment_fans").findViewById(R.id.nocontent_layout).getVisibility() == View.VISIBLE);

        StubServer.Request sent = server.request("AndroidApi/mtx_rcomment.php?m=rcomment_follow");
        // newsid 7 is the drawing the invitation was opened from; catid is sent as 6.
        assertEquals("7", sent.param("newsid"));
        assertEquals("6", sent.param("catid"));
        assertTrue(StartApp.visibleTexts(tab(activity, "rcomment_follow")).contains("老王"));
        assertEquals(View.VISIBLE, tab(activity, "rcomment_fans").findViewById(R.id.nocontent_layout).getVisibility());
    }
}
