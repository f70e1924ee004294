/*
 * Covers the recommended-follow screen with a stubbed list of two users, ids 7 and 8. Tapping a
 * row's content leaves that user out. Pressing complete sends one followall request whose tuserall
 * parameters must list only the users not tapped. The second test taps first and then waits for
 * the end-of-list text to come in and redraw the rows. It checks that the user left out before
 * that redraw is still left out of the request. Both tests gather ids from every parameter whose
 * key starts with tuserall, so the checks hold however the ids are spread over keys.
 */
package com.vallenia.project.testpersonalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.widget.recyclerview.EasyRecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecommendAttActivity2Test {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void followsTheRecommendedUsersLeftSelected() {
        server.signIn("42", "小明");
        server.server.respond("AndroidApi/additions.php?m=randfollow", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":["
                + "{\"userid\":\"7\",\"nickname\":\"画家甲\",\"portrait\":\"\",\"iscard\":\"0\",\"groups\":[],\"isfollow_fans\":false},"
                + "{\"userid\":\"8\",\"nickname\":\"画家乙\",\"portrait\":\"\",\"iscard\":\"0\",\"groups\":[],\"isfollow_fans\":false}]}");
        // as the interest selection after registering opens it
        RecommendAttActivity2 activity = Robolectric.buildActivity(RecommendAttActivity2.class).setup().get();
        // The rows arrive after the stub answer, so the test waits until the second user's name is
        // visible before reading the list.
        StubServerRule.waitFor("the recommended users", () -> StartApp.visibleTexts(activity.findViewById(R.id.rv)).contains("画家乙"));
        List<String> texts = StartApp.visibleTexts(activity.findViewById(R.id.rv));
        assertTrue(texts.toString(), texts.contains("画家甲") && texts.contains("画家乙"));

        ((EasyRecyclerView) activity.findViewById(R.id.rv)).getRecyclerView().getChildAt(0)
                .findViewById(R.id.ll_content).performClick();
        activity.findViewById(R.id.tv_complete).performClick();
        // The test waits for the screen to finish before reading the request.
        StubServerRule.waitFor("the follow to be answered", activity::isFinishing);

        // awaitRequest returns the recorded request, so its params map can be searched directly.
        StubServer.Request follow = server.awaitRequest("AndroidApi/additions.php?m=followall");
        assertEquals("42", follow.param("userid"));
        List<String> followed = new ArrayList<>();
        // Collects every value of every parameter whose key begins with tuserall, since the ids
        // may be sent under one key or several.
        for (Map.Entry<String, List<String>> param : follow.params.entrySet()) {
            if (param.getKey().startsWith("tuserall")) {
                followed.addAll(param.getValue());
            }
        }
        // Expects id 8, never tapped, to be followed and id 7, tapped, to be absent.
        assertTrue(followed.toString(), followed.contains("8") && !followed.contains("7"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aUserLeftOutStaysOutWhenTheListIsShownAgain() {
        server.signIn("42", "小明");
        server.server.respond("AndroidApi/additions.php?m=randfollow", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":["
                + "{\"userid\":\"7\",\"nickname\":\"画家甲\",\"portrait\":\"\",\"iscard\":\"0\",\"groups\":[],\"isfollow_fans\":false},"
                + "{\"userid\":\"8\",\"nickname\":\"画家乙\",\"portrait\":\"\",\"iscard\":\"0\",\"groups\":[],\"isfollow_fans\":false}]}");
        RecommendAttActivity2 activity = Robolectric.buildActivity(RecommendAttActivity2.class).setup().get();
        EasyRecyclerView rv = (EasyRecyclerView) activity.findViewById(R.id.rv);
        StubServerRule.waitFor("the recommended users", () -> StartApp.visibleTexts(rv).contains("画家乙"));

        // The tap happens before the end of the list arrives, so the check below is whether the
        // choice survives that re-display.
        rv.getRecyclerView().getChildAt(0).findViewById(R.id.ll_content).performClick();
        // the end of the list comes in afterwards and shows the users again
        StubServerRule.waitFor("the end of the list", () -> StartApp.visibleTexts(rv).contains("没有更多了"));
        activity.findViewById(R.id.tv_complete).performClick();

        StubServer.Request follow = server.awaitRequest("AndroidApi/additions.php?m=followall");
        List<String> followed = new ArrayList<>();
        for (Map.Entry<String, List<String>> param : follow.params.entrySet()) {
            if (param.getKey().startsWith("tuserall")) {
                followed.addAll(param.getValue());
            }
        }
        // Comparing against an exact one-element list also rules out id 8 being sent twice or id 7
        // coming back.
        assertEquals(java.util.Collections.singletonList("8"), followed);
    }
}
