/*
 * Robolectric test that signs a user in, opens the main screen, taps the My tab and then the
 * collect entry, and builds the collection screen from the intent that click started. One
 * collection response is stubbed for the bare collection path. The test reads back the catid of
 * each recorded request to see that more than one tab loaded. It then checks the tab titles, the
 * paging and user parameters of the catid 6 request, and that the stubbed title and nickname are
 * on screen.
 */
package com.vallenia.project.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testfind.Home2Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyCollectActivityTest {

    /**
     * Every tab requests this path and the tabs differ only by the catid parameter, which catids
     * reads back from the recorded requests.
     */
    private static final String COLLECTIONS = "AndroidApi/other.php?m=collectionlist";

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void opensFromMyWithFourTabsEachLoadingItsCollection() {
        server.server.respond(COLLECTIONS, "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":["
                + "{\"userid\":\"7\",\"nickname\":\"画家甲\",\"catid\":\"6\",\"newsid\":\"11\",\"title\":\"收藏的荷花\",\"thumb\":\"\",\"addtime\":\"\"}]}");
        server.signIn("42", "小明");
        // Answers the version check. This stub and the sign-in are set before the main screen is
        // built, because building it runs the whole setup.
        server.server.respond("AndroidApi/other.php?m=updata", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"versioncode\":\"1\"}}");
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class).setup().get();
        home.findViewById(R.id.bottombar_my).performClick();
        home.findViewById(R.id.tv_collect).performClick();
        MyCollectActivity activity = Robolectric.buildActivity(MyCollectActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        StubServerRule.waitFor("the collected draws", () -> StartApp.visibleTexts(activity.getWindow().getDecorView()).contains("收藏的荷花"));
        // Requests for both catid 6 and catid 61 show that more than the first tab loaded its own
        // list.
        StubServerRule.waitFor("the draw and work tabs' requests", () -> catids().contains("6") && catids().contains("61"));

        TabLayout tl = (TabLayout) activity.findViewById(R.id.tl);
        assertEquals(4, tl.getTabCount());
        assertEquals("画谱", tl.getTabAt(0).getText().toString());
        assertEquals("画夹", tl.getTabAt(3).getText().toString());
        server.awaitRequest("AndroidApi/favorites.php?m=favorites_list");
        // The get cannot fail here, because the wait above already saw a catid 6 request.
        StubServer.Request draws = server.requests(COLLECTIONS).stream().filter(r -> "6".equals(r.param("catid"))).findFirst().get();
        assertEquals("42", draws.param("tuserid"));
        assertEquals("1", draws.param("page"));
        List<String> texts = StartApp.visibleTexts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("收藏的荷花") && texts.contains("画家甲"));
    }

    private Set<String> catids() {
        return server.requests(COLLECTIONS).stream().map(r -> r.param("catid")).collect(Collectors.toSet());
    }
}
