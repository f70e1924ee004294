/*
 * Tests the like-list screen that a profile's "more" tile opens. The screen lists who liked the
 * profile, joins each liker's groups with a comma and shows the iv_v badge. A follow tap from a
 * test that never signs in is expected to start LoginActivity. fromProfile serves the profile with
 * eight likers so the tile appears and stubs was_zambia_list with the data the test passes. It
 * also clears the recorded requests before the click, so the checks only see requests sent after
 * it. The second test passes a JSON empty string instead of an array and expects the empty view
 * with no rows.
 */
package com.vallenia.project.testuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.ui.login.LoginActivity;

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
public class UserLikeListActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void theLikeCountOfAProfileListsWhoLikedAndAGuestMustLogInToFollow() {
        // A liker with iscard "3" and two groups; the test expects "油画,国画" as text and the iv_v
        // badge visible in the row.
        UserLikeListActivity list = fromProfile("[{\"userid\":\"10011\",\"nickname\":\"画家乙\",\"portrait\":\"\","
                + "\"iscard\":\"3\",\"groups\":[\"油画\",\"国画\"],\"isfollow\":false}]");
        StubServerRule.waitFor("the likers", () -> StartApp.visibleTexts(list.getWindow().getDecorView()).contains("画家乙"));

        // the profile was opened from another like list, which keeps asking for more pages of its own
        StubServer.Request request = server.requests("AndroidApi/mtx_other.php?m=was_zambia_list").stream()
                .filter(r -> "10007".equals(r.param("userid"))).findFirst().get();
        assertEquals("10007", request.param("userid"));
        // The first request of the list asks for page 1.
        assertEquals("1", request.param("page"));
        List<String> texts = StartApp.visibleTexts(list.getWindow().getDecorView());
        // Passing the texts as the message shows everything that was visible if one of the three
        // is missing.
        assertTrue(texts.toString(), texts.contains("点赞列表") && texts.contains("画家乙") && texts.contains("油画,国画"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.rv).findViewById(R.id.iv_v).getVisibility());

        // No test here signs in, so the follow button is expected to start LoginActivity instead
        // of a follow request.
        list.findViewById(R.id.rv).findViewById(R.id.attention_iv).performClick();
        Intent login = shadowOf(list).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void anEmptyAnswerLeavesTheListEmpty() {
        // The data is "" rather than an array; the empty view must appear and no row with
        // fl_content may be bound.
        UserLikeListActivity list = fromProfile("\"\"");
        StubServerRule.waitFor("the empty list", () -> list.findViewById(R.id.easyrecyclerview_empty).getVisibility() == View.VISIBLE);
        assertTrue(list.findViewById(R.id.rv).findViewById(R.id.fl_content) == null);
    }

    /** A profile liked by more than seven users shows the count tile, which opens the full list. */
    private UserLikeListActivity fromProfile(String data) {
        // Builds eight likers with ids 20000 to 20007; i == 0 gets no leading comma, so the joined
        // text stays a valid JSON array body.
        StringBuilder likers = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            likers.append(i == 0 ? "" : ",").append("{\"userid\":\"2000").append(i)
                    .append("\",\"nickname\":\"n\",\"portrait\":\"\",\"iscard\":\"0\"}");
        }
        // Opens profile 10007, handing over the empty zambia_list text together with one that
        // holds the eight likers.
        UserDetailActivity user = UserDetailActivityTest.open(server, "10007",
                "\"zambia_list\":[]", "\"zambia_list\":[" + likers + "]");
        server.server.respond("AndroidApi/mtx_other.php?m=was_zambia_list",
                "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":" + data + "}");
        // Cleared after the profile has loaded, so only requests made once the tile is tapped are
        // recorded.
        server.server.clearRequests();
        user.findViewById(R.id.tv_more).performClick();
        UserLikeListActivity list = Robolectric.buildActivity(UserLikeListActivity.class,
                shadowOf(user).getNextStartedActivity()).setup().get();
        return list;
    }
}
