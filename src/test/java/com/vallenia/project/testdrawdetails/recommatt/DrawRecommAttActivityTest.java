/*
 * Follows the author of drawing 7 from its detail screen and checks the recommendation screen that
 * opens. Tapping the follow icon starts DrawRecommAttActivity with the author's id 9; the test
 * answers follow_groups with one user and builds the screen from that intent. It then checks that
 * the request carried userid 9 and page 1 and that the returned user is listed.
 */
package com.vallenia.project.testdrawdetails.recommatt;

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

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DrawRecommAttActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void followingTheAuthorListsThePeopleTheAuthorFollows() {
        server.signIn("42", "小明");
        DrawDetailActivity detail = DrawDetailActivityTest.open(server, "0");
        detail.findViewById(R.id.v_user_zan).findViewById(R.id.iv_follow).performClick();
        // The next activity may start only after the follow is handled, so the test waits for it;
        // peek leaves the intent in the queue for the get below.
        StubServerRule.waitFor("the recommendations to open", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("9", intent.getStringExtra("id"));
        // The answer must be in place before the activity is built, because the screen asks for
        // its first page while starting.
        server.server.respond("AndroidApi/mtx_recommend.php?m=follow_groups", "{\"errorCode\":\"0\",\"errorMsg\":\"\","
                + "\"data\":[{\"userid\":\"11\",\"nickname\":\"小李\",\"portrait\":\"\",\"iscard\":0,"
                + "\"groups\":[\"花鸟\"],\"isfollow\":false}]}");

        DrawRecommAttActivity activity = Robolectric.buildActivity(DrawRecommAttActivity.class, intent).setup().get();
        StubServerRule.waitFor("the people the author follows", () -> StartApp.visibleTexts(activity.getWindow().getDecorView()).contains("小李"));

        StubServer.Request sent = server.request("AndroidApi/mtx_recommend.php?m=follow_groups");
        assertEquals("9", sent.param("userid"));
        // Paging starts at 1, not 0.
        assertEquals("1", sent.param("page"));
        List<String> texts = StartApp.visibleTexts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("小李"));
    }
}
