/*
 * Drives the followed users' feed screen under Robolectric at a fixed 360x640 xhdpi size. open
 * signs user 42 in, registers JSON answers for each server path used on the way, clicks the home
 * page's dynamics entry and builds the feed from the intent that click started. The two tests
 * check the feed's tab titles and category button, and that both the back button and the back key
 * finish the screen and broadcast an action that asks the home page to show dynamics. The other
 * test classes in this package start from open.
 */
package com.vallenia.project.testfollow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testfind.Home2Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AttDynamicsActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Action the feed broadcasts on closing; toldHomeToShowDynamics matches it together with a
     * "type" extra of "dynamic".
     */
    private static final String HOME_ACTION = "com.vallenia.project.test.HomePageFragment.MESSAGE_RECEIVED_ACTION";

    /** The followed users' feed, opened by a logged-in user from the home page's dynamics entry. */
    static AttDynamicsActivity open(StubServerRule server) {
        // User 42 is signed in before any screen is built; later tests read 42 back as the userid
        // parameter of like and follow requests.
        server.signIn("42", "小明");
        // The update check, user refresh and home index are answered with errorCode 0 and empty
        // banners and lists.
        server.server.respond("AndroidApi/other.php?m=updata", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"versioncode\":\"1\"}}");
        server.server.respond("AndroidApi/user.php?m=change", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"nickname\":\"小明\",\"groups\":[]}}");
        server.server.respond("AndroidApi/art_index.php?m=index", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{"
                + "\"banner_list\":{\"banner\":[],\"dynamicimg\":\"\",\"hotimg\":\"\",\"darenimg\":\"\",\"copysimg\":\"\","
                + "\"highlightsimg\":\"\"},\"favorites_list\":[]}}");
        // A single draw, id 31 by user 9 with 12 likes and iszambia false;
        // AttDynamicsHuagaFragmentTest likes it and expects 13.
        server.server.respond("AndroidApi/mtx_activity.php?m=painting_activity", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":["
                + "{\"id\":\"31\",\"userid\":\"9\",\"nickname\":\"画友甲\",\"addtime\":\"昨天\",\"catid\":\"6\",\"title\":\"荷花\","
                + "\"zambia\":\"12\",\"message\":\"3\",\"share\":\"4\",\"iszambia\":false}]}");
        // A single copy, id 51 by user 10 with 5 likes; AttDynamicsOpusFragmentTest expects its
        // introduce text wrapped in 《》 on the second tab.
        server.server.respond("AndroidApi/mtx_activity.php?m=copys_activity", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":["
                + "{\"id\":\"51\",\"userid\":\"10\",\"nickname\":\"画友乙\",\"addtime\":\"今天\",\"catid\":\"61\",\"introduce\":\"临摹梅花\","
                + "\"zambia\":\"5\",\"message\":\"1\",\"share\":\"2\",\"iszambia\":true}]}");
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class).setup().get();
        // The dynamics entry is clicked only once waitFor's condition finds it in the home layout.
        StubServerRule.waitFor("the home page's dynamics entry", () -> home.findViewById(R.id.dynamic_layout) != null);
        home.findViewById(R.id.dynamic_layout).performClick();
        // The feed is built from the intent the click queued, so it gets the same extras the home
        // page set.
        AttDynamicsActivity feed = Robolectric.buildActivity(AttDynamicsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Only the first tab's author is required here; the second tab's author is awaited by the
        // test that needs it.
        StubServerRule.waitFor("the followed users' draws", () -> StartApp.visibleTexts(feed.findViewById(R.id.vp)).contains("画友甲"));
        return feed;
    }

    /**
     * Scans every broadcast the application has sent, so a matching broadcast from earlier in the
     * same test also counts.
     */
    private static boolean toldHomeToShowDynamics() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.stream().anyMatch(i -> HOME_ACTION.equals(i.getAction()) && "dynamic".equals(i.getStringExtra("type")));
    }

    @Test
    public void showsBothFeedsAndOpensTheRecommendations() {
        AttDynamicsActivity feed = open(server);

        // tl is the feed's tab strip; both tab titles must be on screen.
        assertTrue(StartApp.visibleTexts(feed.findViewById(R.id.tl)).containsAll(Arrays.asList("画谱", "作品")));
        // The category icon must start RecommAttActivity, which RecommAttActivityTest.open relies
        // on.
        feed.findViewById(R.id.iv_category).performClick();
        assertEquals(RecommAttActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAndTheBackKeyCloseItAndTellTheHomePage() {
        AttDynamicsActivity feed = open(server);
        // The back button must both finish the feed and send the home-page broadcast.
        feed.findViewById(R.id.iv_back).performClick();
        assertTrue(feed.isFinishing());
        assertTrue(toldHomeToShowDynamics());

        // Without this clear, the broadcast from the back button would satisfy the second check as
        // well.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        // Built with no intent, straight rather than through the home page; the sign-in from open
        // is still in effect.
        AttDynamicsActivity again = Robolectric.buildActivity(AttDynamicsActivity.class).setup().get();
        // onKeyDown is called directly rather than dispatched through the window, so this
        // exercises the activity's own back-key handler.
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
        assertTrue(toldHomeToShowDynamics());
    }
}
