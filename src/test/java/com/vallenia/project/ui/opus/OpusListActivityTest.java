/*
 * Checks the works list opened from the draw home header, with its two tabs and its category
 * filter. The open helper starts a plain Activity to host DrawNavigationView0825, clicks its works
 * entry and replays the started intent. sent() reads one parameter from every recorded
 * painting_copys request, so the tests can tell the two tabs' requests apart by their choice
 * value. Picking a category in OpusCategoryActivity and delivering its result must make each tab
 * send a new request with the picked key.
 */
package com.vallenia.project.ui.opus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.widget.DrawNavigationView0825;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The works list: two tabs (FragmentOpusList each) and the category picker (OpusCategoryActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OpusListActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The draw home page's header opens the works. */
    private OpusListActivity open() {
        // One canned work serves the requests of both tabs.
        server.server.respond("AndroidApi/painting.php?m=painting_copys", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":[{"
                + "\"id\":\"61\",\"userid\":\"5\",\"nickname\":\"老王\",\"content\":\"临摹一幅\",\"painttitle\":\"荷花\","
                + "\"paintid\":\"31\",\"zambia\":\"0\",\"comment\":\"0\"}]}");
        // A bare Activity is enough to give the navigation view a context and to record what it
        // starts.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        new DrawNavigationView0825(home).findViewById(R.id.tv_opus).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        OpusListActivity list = Robolectric.buildActivity(OpusListActivity.class, intent).setup().get();
        // Both tabs must have asked (at least two choice values) and the work must be shown before
        // the list is returned.
        StubServerRule.waitFor("the works of both tabs", () -> sent("choice").size() >= 2
                && StartApp.visibleTexts(list.getWindow().getDecorView()).contains("临摹一幅"));
        return list;
    }

    /** The given parameter of each works request, in order. */
    private List<String> sent(String name) {
        List<String> values = new ArrayList<>();
        // Requests come back in the order they were sent, and a request without the named
        // parameter adds null.
        for (StubServer.Request request : server.requests("AndroidApi/painting.php?m=painting_copys")) {
            values.add(request.param(name));
        }
        return values;
    }

    @Test
    public void showsTheNewestWorksAndAsksForTheHottest() {
        OpusListActivity list = open();

        List<String> texts = StartApp.visibleTexts(list.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("最新", "热门", "临摹一幅", "老王", "来自画谱 \"荷花\"")));
        // The newest tab sends no choice (null) and the hot tab sends "examine".
        assertTrue(sent("choice").toString(), sent("choice").contains(null) && sent("choice").contains("examine"));
    }

    @Test
    public void aPickedCategoryReloadsBothTabs() {
        // Registered before open, so the category screen's request is already answered.
        server.server.respond("AndroidApi/user.php?m=authen_class", "{\"errorCode\":\"0\",\"errorMsg\":\"\","
                + "\"data\":[{\"keyid\":\"4\",\"keyname\":\"油画\",\"keynameen\":\"Oil\",\"images\":\"\"}]}");
        OpusListActivity list = open();

        list.findViewById(R.id.iv_category).performClick();
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        OpusCategoryActivity category = Robolectric.buildActivity(OpusCategoryActivity.class, intent).setup().get();
        StubServerRule.waitFor("the categories", () -> StartApp.visibleTexts(category.getWindow().getDecorView()).contains("油画"));
        assertTrue(StartApp.visibleTexts(category.getWindow().getDecorView()).contains("油画"));
        GridView grid = category.findViewById(R.id.gv);
        // Picks the first and only category, key 4.
        grid.performItemClick(grid.getChildAt(0), 0, 0);

        // Cleared so that sent() sees only the reload requests.
        server.server.clearRequests();
        // Forwards the category screen's result intent to the list as a RESULT_OK result.
        shadowOf(list).receiveResult(intent, Activity.RESULT_OK, shadowOf(category).getResultIntent());
        StubServerRule.waitFor("both tabs to reload", () -> sent("fication").size() >= 2);
        // The label shows only the first character of the picked name: "油画" becomes "油".
        assertEquals("油", ((TextView) list.findViewById(R.id.tv_category)).getText().toString());
        // Key 4 reaches both tabs as fication.
        assertEquals("[4, 4]", sent("fication").subList(0, 2).toString());
    }
}
