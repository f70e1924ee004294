/*
 * Tests the friends screen by building it directly while signed in as user 42. Its pager holds a
 * peers tab at position 0 backed by friends.php?m=recommend and a same-city tab at 1 backed by
 * m=city. The QQ, 微博 and 微信 tabs sit at positions 2 to 4. showTab turns the pager and waits for a
 * nickname. When the tencent, sina and wechat endpoints answer with errorCode "3", each account
 * tab shows its fl_have_not_bound placeholder with its own icon. unboundImage finds a tab's
 * placeholder through the fragment's "title" argument, and tapping the 微信 one starts
 * AccountBoundActivity.
 */
package com.vallenia.project.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.ui.settings.AccountBoundActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Nothing in the app starts the friends screen: it stays declared and opens as the manifest allows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ThirdFriendsActivityTest {

    /**
     * Start of a successful answer envelope; callers append the data and the closing brace.
     */
    private static final String OK = "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":";

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Signs in first, then builds the screen without extras, the way the manifest lets it start.
     */
    private ThirdFriendsActivity openFriends() {
        server.signIn("42", "小明");
        return Robolectric.buildActivity(ThirdFriendsActivity.class).setup().get();
    }

    /** Shows the tab and waits for the friends it lists. */
    private void showTab(Activity activity, int position, String friend) {
        ((ViewPager) activity.findViewById(R.id.vp)).setCurrentItem(position);
        // The position in the message tells which tab failed to load.
        StubServerRule.waitFor("the friends of tab " + position, () -> texts(activity).contains(friend));
    }

    private static List<String> texts(Activity activity) {
        return StartApp.visibleTexts(activity.getWindow().getDecorView());
    }

    @Test
    public void peersTabShowsRecommendedFriends() {
        server.server.respond("AndroidApi/friends.php?m=recommend", OK + "[{\"userid\":\"5\",\"nickname\":\"同行甲\",\"groups\":[],\"list\":[]}]}");

        ThirdFriendsActivity friends = openFriends();
        showTab(friends, 0, "同行甲");

        assertNotNull(server.request("AndroidApi/friends.php?m=recommend"));
        assertTrue(texts(friends).toString(), texts(friends).contains("同行甲"));
    }

    @Test
    public void sameCityTabShowsFriendsOfTheCity() {
        server.server.respond("AndroidApi/friends.php?m=city", OK + "[{\"userid\":\"6\",\"nickname\":\"同城乙\",\"groups\":[],\"list\":[]}]}");

        ThirdFriendsActivity friends = openFriends();
        showTab(friends, 1, "同城乙");

        assertNotNull(server.request("AndroidApi/friends.php?m=city"));
        assertTrue(texts(friends).toString(), texts(friends).contains("同城乙"));
    }

    @Test
    public void qqTabShowsFriendsFromTheBoundAccount() {
        server.server.respond("AndroidApi/friends.php?m=tencent", OK + "[{\"userid\":\"8\",\"nickname\":\"扣友丙\",\"groups\":[],\"list\":[]}]}");

        ThirdFriendsActivity friends = openFriends();
        showTab(friends, 2, "扣友丙");

        // The QQ tab asks for its first page.
        assertEquals("1", server.request("AndroidApi/friends.php?m=tencent").param("page"));
        assertTrue(texts(friends).toString(), texts(friends).contains("扣友丙"));
    }

    @Test
    public void unboundAccountsShowTheirPlaceholderThatOpensBinding() {
        // An error answer with empty data is what makes the tabs show the not-bound placeholder.
        String unbound = "{\"errorCode\":\"3\",\"errorMsg\":\"未绑定\",\"data\":\"\"}";
        server.server.respond("AndroidApi/friends.php?m=tencent", unbound);
        server.server.respond("AndroidApi/friends.php?m=sina", unbound);
        server.server.respond("AndroidApi/friends.php?m=wechat", unbound);

        ThirdFriendsActivity friends = openFriends();
        String[] tabs = {"QQ", "微博", "微信"};
        int[] pictures = {R.mipmap.ic_third_qq, R.mipmap.ic_third_weibo, R.mipmap.ic_third_weixin};
        for (int i = 0; i < tabs.length; i++) {
            String tab = tabs[i];
            ((ViewPager) friends.findViewById(R.id.vp)).setCurrentItem(i + 2);
            // Polls, since the placeholder only shows once that tab's request has failed.
            StubServerRule.waitFor("the placeholder of the unbound " + tab, () -> unboundImage(friends, tab) != null);
            // The tab name is the failure message; the drawable must come from that account's icon
            // resource.
            assertEquals(tab, pictures[i], shadowOf(unboundImage(friends, tab).getDrawable()).getCreatedFromResId());
        }

        // Tapping the placeholder is expected to open the binding screen.
        unboundImage(friends, "微信").performClick();
        assertEquals(AccountBoundActivity.class.getName(),
                shadowOf(friends).getNextStartedActivity().getComponent().getClassName());
    }

    /** The image of the tab's not-bound placeholder, or null while the placeholder is hidden. */
    private static ImageView unboundImage(ThirdFriendsActivity friends, String tab) {
        // Pager fragments have no id to look up, so each FragmentThird is matched by its "title"
        // argument, and it counts only with a view whose placeholder is visible.
        for (android.support.v4.app.Fragment fragment : friends.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentThird && tab.equals(fragment.getArguments().getString("title"))
                    && fragment.getView() != null
                    && fragment.getView().findViewById(R.id.fl_have_not_bound).getVisibility() == View.VISIBLE) {
                return (ImageView) fragment.getView().findViewById(R.id.iv);
            }
        }
        // Null lets waitFor keep polling until the placeholder shows.
        return null;
    }
}
