/*
 * Checks the recommendations screen reached from the feed's category icon. open answers each of
 * the three recommendation lists with one user, opens the screen from the intent the feed started
 * and waits until all three names are visible; page finds a tab's fragment view by type. The
 * fragment tests in the recommdraw, recommnewest and recommopus packages build on both helpers.
 */
package com.vallenia.project.testfollow;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecommAttActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Three %s slots filled in order: userid, nickname and one group name; each answer holds a
     * single user with isfollow false.
     */
    private static final String USERS = "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":[{\"userid\":\"%s\",\"nickname\":\"%s\","
            + "\"portrait\":\"\",\"iscard\":0,\"groups\":[\"%s\"],\"isfollow\":false}]}";

    /** The recommendations, opened from the followed users' feed; each tab's list answered by the server. */
    public static RecommAttActivity open(StubServerRule server) {
        AttDynamicsActivity feed = AttDynamicsActivityTest.open(server);
        // Registered after the feed opens but before the category click, so they are in place when
        // the new screen asks for its lists.
        server.server.respond("AndroidApi/recommend.php?m=painting_user", String.format(USERS, "21", "画谱推荐人", "山水"));
        server.server.respond("AndroidApi/mtx_recommend.php?m=copys_user", String.format(USERS, "22", "作品推荐人", "花鸟"));
        server.server.respond("AndroidApi/recommend.php?m=news_user", String.format(USERS, "23", "最新画友", "人物"));
        feed.findViewById(R.id.iv_category).performClick();
        // Built from the intent the category click queued, as a user would reach it.
        RecommAttActivity recomm = Robolectric.buildActivity(RecommAttActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
        // All three names must show inside the pager, so a page for each tab has to be created and
        // filled first.
        StubServerRule.waitFor("each tab's recommended users", () -> StartApp.visibleTexts(recomm.findViewById(R.id.vp))
                .containsAll(Arrays.asList("画谱推荐人", "作品推荐人", "最新画友")));
        return recomm;
    }

    /** The page of the given tab. */
    public static View page(RecommAttActivity recomm, Class<? extends Fragment> type) {
        // The first fragment of the given type, subclasses included, in the screen's fragment
        // manager; its view is returned as is.
        for (Fragment fragment : recomm.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        // Fails the test, naming the type, when no such fragment is attached.
        throw new AssertionError("no page " + type.getSimpleName());
    }

    @Test
    public void showsItsThreeTabsAndCloses() {
        RecommAttActivity recomm = open(server);

        // The three tab titles shown in tablayout.
        assertTrue(StartApp.visibleTexts(recomm.findViewById(R.id.tablayout)).containsAll(Arrays.asList("画谱", "作品", "最新")));
        // Called directly with a null view, so closing must not depend on the clicked view.
        recomm.backclick(null);
        assertTrue(recomm.isFinishing());
    }
}
