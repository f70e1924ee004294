/*
 * Follows the path from the invitation screen to its record list. Clicking the history link on
 * MyRecommendationActivity starts InvitationRecordActivity, and the test builds that activity from
 * the very intent that was started, so any extras the invite screen adds are kept. The record list
 * is then checked against a stubbed respondents list of one invited user, together with the
 * toolbar title and the user id sent in the request.
 */
package com.vallenia.project.testpersonalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InvitationRecordActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void opensFromTheInvitePageWithTheInvitedUsers() {
        server.signIn("42", "小明");
        server.server.respond("AndroidApi/other.php?m=respondents_list", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":"
                + "[{\"userid\":\"7\",\"nickname\":\"画家甲\",\"portrait\":\"\",\"iscard\":\"0\",\"groups\":[],\"list\":[],\"isfollow_fans\":false}]}");
        MyRecommendationActivity invite = Robolectric.buildActivity(MyRecommendationActivity.class).setup().get();
        // Robolectric records the started intent but does not launch the next activity, so the
        // test captures the intent and builds the activity from it below.
        invite.findViewById(R.id.tv_recommendation_history).performClick();

        InvitationRecordActivity record = Robolectric.buildActivity(InvitationRecordActivity.class,
                shadowOf(invite).getNextStartedActivity()).setup().get();
        // Only the texts inside the list container are searched, so the toolbar title cannot
        // satisfy the list check.
        StubServerRule.waitFor("the invited users", () -> StartApp.visibleTexts(record.findViewById(R.id.fl_container)).contains("画家甲"));

        assertEquals("邀请记录", ((TextView) record.findViewById(R.id.tv_toolbar_title)).getText().toString());
        List<String> texts = StartApp.visibleTexts(record.findViewById(R.id.fl_container));
        assertTrue(texts.toString(), texts.contains("画家甲"));
        // The respondents request must carry the signed-in user's id.
        assertEquals("42", server.request("AndroidApi/other.php?m=respondents_list").param("userid"));
    }
}
