/*
 * Opens UserFriendListActivity from the follow entry on Home2Activity's My tab with user 42 signed
 * in. It checks three things: the followlist request asks for page 1 of that user, the followed
 * user's nickname is shown, and tapping the row starts a screen with that user's id.
 */
package com.vallenia.project.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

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

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FragmentFriendListTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void theFollowTabListsWhomTheUserFollowsAndOpensOne() {
        // One followed user, id 7, named 画家甲.
        server.server.respond("AndroidApi/other.php?m=followlist", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":["
                + "{\"userid\":\"7\",\"nickname\":\"画家甲\",\"portrait\":\"\",\"iscard\":\"0\",\"groups\":[],\"isfollow_fans\":true}]}");
        Activity activity = openFromMy(R.id.ll_attention, UserFriendListActivity.class);
        StubServerRule.waitFor("the followed users", () -> StartApp.visibleTexts(activity.getWindow().getDecorView()).contains("画家甲"));

        // The follow list is fetched for the signed-in user, starting at page 1.
        StubServer.Request request = server.request("AndroidApi/other.php?m=followlist");
        assertEquals("42", request.param("userid"));
        assertEquals("1", request.param("page"));
        List<String> texts = StartApp.visibleTexts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("画家甲"));

        // The first fl_content found under the pager vp is the row that is clicked.
        android.view.View item = activity.findViewById(R.id.vp).findViewById(R.id.fl_content);
        item.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The started screen receives the row's userid, 7, as its id extra.
        assertEquals("7", started.getStringExtra("id"));
    }

    /**
     * Answers the update check on the home screen with versioncode 1 and signs in user 42 before
     * the home screen is built. It then opens the My tab and clicks the given entry. Robolectric
     * does not launch started activities itself, so the screen is built from the intent the home
     * screen started.
     */
    private Activity openFromMy(int id, Class<? extends Activity> screen) {
        server.server.respond("AndroidApi/other.php?m=updata", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"versioncode\":\"1\"}}");
        server.signIn("42", "小明");
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class).setup().get();
        home.findViewById(R.id.bottombar_my).performClick();
        home.findViewById(id).performClick();
        return Robolectric.buildActivity(screen, shadowOf(home).getNextStartedActivity()).setup().get();
    }
}
