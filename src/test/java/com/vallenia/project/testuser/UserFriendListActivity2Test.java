/*
 * Robolectric tests that open the friend-list screen the way a profile's count tiles do, then
 * check which pager tab it starts on and which list request it sends to the stub server.
 * fromProfile opens the detail screen of user 10007, clicks the given count view and builds
 * UserFriendListActivity2 from the intent that click started, so the screen gets the same extras
 * the profile passes. The second test also builds the screen from an intent holding only a userid,
 * expecting the pager to have no adapter and no list endpoint to be called.
 */
package com.vallenia.project.testuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UserFriendListActivity2Test {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void theFollowCountOfAProfileListsWhomTheUserFollows() {
        // The stubbed followlist answer holds one followed user, and the test waits for that
        // nickname because the list loads in the background.
        server.server.respond("AndroidApi/other.php?m=followlist", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":["
                + "{\"userid\":\"10011\",\"nickname\":\"画家乙\",\"portrait\":\"\",\"iscard\":\"0\",\"groups\":[],\"isfollow_fans\":false}]}");
        UserFriendListActivity2 list = fromProfile(R.id.ll_attention_num);
        StubServerRule.waitFor("the followed users", () -> StartApp.visibleTexts(list.getWindow().getDecorView()).contains("画家乙"));

        // The follow count opens the pager on its first tab, position 0.
        assertEquals(0, ((ViewPager) list.findViewById(R.id.vp)).getCurrentItem());
        // The request carries the id of the opened profile as userid.
        assertEquals("10007", server.request("AndroidApi/other.php?m=followlist").param("userid"));
        assertTrue(StartApp.visibleTexts(list.getWindow().getDecorView()).contains("画家乙"));
    }

    @Test
    public void theTitleChoosesTheTabAndWithoutItTheTabsStayEmpty() {
        UserFriendListActivity2 visits = fromProfile(R.id.ll_visit_num);
        // The visit count opens the pager on tab 3.
        assertEquals(3, ((ViewPager) visits.findViewById(R.id.vp)).getCurrentItem());
        assertEquals("10007", server.awaitRequest("AndroidApi/other.php?m=visit_list").param("userid"));
        // The tab beside it loads too; its request is in before the next screen is judged.
        server.awaitRequest("AndroidApi/other.php?m=respondents_list");

        // Clearing here leaves only what the bare-intent screen asks for in the log the final
        // check reads.
        server.server.clearRequests();
        UserFriendListActivity2 none = Robolectric.buildActivity(UserFriendListActivity2.class,
                new Intent().putExtra("userid", "10007")).setup().get();
        // Gives background loading 500 ms, so the missing requests are not just requests that
        // haven't been made yet.
        StubServerRule.settle(500);
        assertNull(((ViewPager) none.findViewById(R.id.vp)).getAdapter());
        assertTrue(Stream.of("followlist", "followlist_fans", "respondents_list", "visit_list")
                .allMatch(m -> server.requests("AndroidApi/other.php?m=" + m).isEmpty()));
    }

    /**
     * Takes the id of a count view on the profile, for example R.id.ll_attention_num or
     * R.id.ll_visit_num.
     */
    private UserFriendListActivity2 fromProfile(int count) {
        UserDetailActivity user = UserDetailActivityTest.open(server, "10007");
        user.findViewById(count).performClick();
        UserFriendListActivity2 list = Robolectric.buildActivity(UserFriendListActivity2.class,
                shadowOf(user).getNextStartedActivity()).setup().get();
        return list;
    }
}
