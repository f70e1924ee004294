/*
 * Checks the list of users who liked a draw, opened from the likes block of DrawDetailActivity.
 * open() edits the shared detail JSON to a like count of 7 with seven likers. It then waits for
 * the block's more control, taps it and builds DrawLikeListActivity from the started intent. The
 * list request is answered with one user, 老王.
 */
package com.vallenia.project.ui.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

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
public class DrawLikeListActivityTest {

    /**
     * Seven likers with user ids 1 to 7, matching the zambia count of 7 set below.
     */
    private static final String ZAMBIALIST = "\"zambialist\":[{\"userid\":\"1\"},{\"userid\":\"2\"},{\"userid\":\"3\"},{\"userid\":\"4\"},{\"userid\":\"5\"},{\"userid\":\"6\"},{\"userid\":\"7\"}]";

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The likes block of the draw's detail page, with seven likes, opens the full list. */
    private DrawLikeListActivity open() {
        // Both replaces rely on detail("0") holding zambia "0" and an empty zambialist.
        server.server.respond("AndroidApi/painting.php?m=painting_content", DrawDetailActivityTest.detail("0")
                .replace("\"zambia\":\"0\"", "\"zambia\":\"7\"").replace("\"zambialist\":[]", ZAMBIALIST));
        server.server.respond("AndroidApi/other.php?m=was_zambialist", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":[{\"userid\":\"5\",\"nickname\":\"老王\",\"portrait\":\"\",\"iscard\":\"0\",\"groups\":[\"画家\"]}]}");
        DrawDetailActivity detail = Robolectric.buildActivity(DrawDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DrawDetailActivity.class).putExtra("id", "7")).setup().get();
        // layout_more in the likes block opens the full list; the wait ends when it becomes
        // visible.
        View more = detail.findViewById(R.id.v_user_zan).findViewById(R.id.layout_more);
        StubServerRule.waitFor("the likes of the draw", () -> more.getVisibility() == View.VISIBLE);
        more.performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        DrawLikeListActivity list = Robolectric.buildActivity(DrawLikeListActivity.class, intent).setup().get();
        StubServerRule.waitFor("the likes", () -> StartApp.visibleTexts(list.getWindow().getDecorView()).contains("老王"));
        return list;
    }

    @Test
    public void showsTheListOfTheDraw() {
        DrawLikeListActivity list = open();

        List<String> texts = StartApp.visibleTexts(list.getWindow().getDecorView());
        // The title joins 点赞 with the draw's title, 春山.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("点赞 - 春山", "老王")));
        StubServer.Request request = server.request("AndroidApi/other.php?m=was_zambialist");
        // newsid 7 is the draw id given to the detail screen; the tuserid 9 and catid 6 checked
        // next are not in the intent.
        assertEquals("7", request.param("newsid"));
        assertEquals("9", request.param("tuserid"));
        assertEquals("6", request.param("catid"));
    }
}
