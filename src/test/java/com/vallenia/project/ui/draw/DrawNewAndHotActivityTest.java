/*
 * Robolectric tests that reach the newest-and-hottest draws screen the way a user would: they tap
 * the header entry of DrawNavigationView0825 on a bare activity and build the screen from the
 * intent that tap started. The stub server gives the same one-draw answer to every painting list
 * request. The open helper returns only once at least two list requests have been recorded and the
 * draw's title is on screen. Tests then read the visible texts and the recorded request
 * parameters. The buy test signs in partway through, so the same tap is checked with and without a
 * login.
 */
package com.vallenia.project.ui.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.widget.DrawNavigationView0825;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.StubServer;

/** The newest and hottest draws: two tabs, each a FragmentDrawList. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DrawNewAndHotActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The draw home page's header opens the newest and hottest draws, with a draw for sale. */
    private DrawNewAndHotActivity open() {
        // The single draw, titled 荷花, has issell "1" and price 200, which matches the buy text
        // "购买原创" the first test expects; both tabs receive this same answer.
        server.server.respond("AndroidApi/painting.php?m=painting", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":[{"
                + "\"id\":\"31\",\"title\":\"荷花\",\"nickname\":\"老王\",\"userid\":\"5\",\"fication\":\"花鸟\",\"zambia\":\"12\","
                + "\"examine\":\"3\",\"copys_number\":\"1\",\"issell\":\"1\",\"price\":\"200\",\"size\":\"\",\"ismounting\":\"0\"}]}");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The header view is built on the bare activity, so the click starts the screen from that
        // activity, and shadowOf(home) records the intent.
        new DrawNavigationView0825(home).findViewById(R.id.tv_new_and_hot).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        DrawNewAndHotActivity screen = Robolectric.buildActivity(DrawNewAndHotActivity.class, intent).setup().get();
        // Both tabs load in the background; waiting for two recorded requests plus the visible
        // title makes every test start after both lists have asked.
        StubServerRule.waitFor("the draws of both tabs", () -> choices().size() >= 2
                && StartApp.visibleTexts(screen.getWindow().getDecorView()).contains("荷花"));
        return screen;
    }

    /** The "choice" each draw list asked with. */
    private List<String> choices() {
        List<String> choices = new java.util.ArrayList<>();
        // Collects one entry per recorded list request, in the order the server kept them.
        for (StubServer.Request request : server.requests("AndroidApi/painting.php?m=painting")) {
            choices.add(request.param("choice"));
        }
        return choices;
    }

    @Test
    public void theNewestTabShowsTheDrawsAndTheHottestAsksForThem() {
        DrawNewAndHotActivity screen = open();

        List<String> texts = StartApp.visibleTexts(screen.getWindow().getDecorView());
        // Expects "最新" as a tab label, then the row's title, category in brackets, nickname, like
        // count "点赞12 /" and the buy text.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("最新", "荷花", "[花鸟]", "老王", "点赞12 /", "购买原创")));
        // One tab asks with no choice, seen here as null, and the other asks with "examine"; which
        // request came first does not matter.
        assertTrue(choices().toString(), choices().contains(null) && choices().contains("examine"));
    }

    @Test
    public void buyingAsksForALoginThenForTheAuthentication() {
        DrawNewAndHotActivity screen = open();

        screen.findViewById(R.id.ll_issell).performClick();
        // Without a login, tapping the buy control of the row starts the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // The same tap after signing in no longer goes to login; the test expects a dialog asking
        // the user to get authenticated before chatting.
        server.signIn("42", "小明");
        screen.findViewById(R.id.ll_issell).performClick();
        List<String> texts = StartApp.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("您尚未认证，认证后才可以聊天，是否去认证？"));
    }
}
