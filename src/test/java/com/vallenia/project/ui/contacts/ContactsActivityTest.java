/*
 * Tests the contacts screen that the "dynamic" entry of DrawNavigationView0825 opens, and checks
 * that the entry's intent targets ContactsActivity. A guest gets two tabs of masters, loaded from
 * painting_active and copys_active. A signed-in user whose follow count is set to "3" gets three
 * tabs, the first showing the feed from activity_follow. A signed-in user with no follow count set
 * gets a dialog instead of a feed request; its positive button opens RecommendAttentionActivity
 * and the screen finishes. The private assertNull forwards to JUnit's.
 */
package com.vallenia.project.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.login.RecommendAttentionActivity;
import com.vallenia.project.widget.DrawNavigationView0825;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContactsActivityTest {

    private static final String OK = "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":";

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The "dynamic" entry of the drawing tab's navigation opens the contacts screen. */
    private ContactsActivity openContacts() {
        // A plain Activity hosts the navigation view so the intent its click starts can be read
        // from that host.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new DrawNavigationView0825(host).findViewById(R.id.fl_dynamic).performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ContactsActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ContactsActivity.class, started).setup().get();
    }

    private static List<String> texts(Activity activity) {
        return StartApp.visibleTexts(activity.getWindow().getDecorView());
    }


    @Test
    public void guestSeesTheMasterTabsWithWhatTheServerSent() {
        // Each master tab has its own endpoint, so both are stubbed before the screen opens.
        server.server.respond("AndroidApi/painting.php?m=painting_active", OK + "[{\"userid\":\"5\",\"nickname\":\"画谱王\",\"groups\":[],\"list\":[]}]}");
        server.server.respond("AndroidApi/painting.php?m=copys_active", OK + "[{\"userid\":\"6\",\"nickname\":\"临摹王\",\"groups\":[],\"list\":[]}]}");

        ContactsActivity contacts = openContacts();
        StubServerRule.waitFor("the masters of the draws", () -> texts(contacts).contains("画谱王"));
        TabLayout tabs = (TabLayout) contacts.findViewById(R.id.tl);
        // A guest gets the two master tabs, the first titled "画谱达人".
        assertEquals(2, tabs.getTabCount());
        assertEquals("画谱达人", tabs.getTabAt(0).getText());
        assertTrue(texts(contacts).toString(), texts(contacts).contains("画谱王"));

        ((ViewPager) contacts.findViewById(R.id.vp)).setCurrentItem(1);
        StubServerRule.waitFor("the masters of the copies", () -> texts(contacts).contains("临摹王"));
        assertNotNull(server.request("AndroidApi/painting.php?m=copys_active"));
        assertTrue(texts(contacts).toString(), texts(contacts).contains("临摹王"));
    }

    @Test
    public void followerSeesTheFeedOfFollowedPeople() {
        server.signIn("42", "小明");
        // Setting the follow count on the stored user info makes the screen treat the user as
        // following people.
        GlobalInfoManager.getUserInfo(org.robolectric.RuntimeEnvironment.getApplication()).setFollow("3");
        server.server.respond("AndroidApi/activity.php?m=activity_follow", OK
                + "[{\"id\":\"1\",\"userid\":\"5\",\"nickname\":\"关注的人\",\"addtime\":\"2024-03-04\",\"title\":\"梅花\",\"examine\":\"1\"}]}");

        ContactsActivity contacts = openContacts();
        StubServerRule.waitFor("the feed", () -> texts(contacts).contains("关注的人"));

        TabLayout tabs = (TabLayout) contacts.findViewById(R.id.tl);
        // With follows, there are three tabs and the first is the feed of followed people.
        assertEquals(3, tabs.getTabCount());
        assertEquals("关注人动态", tabs.getTabAt(0).getText());
        // The feed is asked for in pages of 10.
        assertEquals("10", server.request("AndroidApi/activity.php?m=activity_follow").param("pagesize"));
        assertTrue(texts(contacts).toString(), texts(contacts).contains("关注的人"));
    }

    @Test
    public void userFollowingNobodyIsSentToPickPeople() {
        server.signIn("42", "小明");

        ContactsActivity contacts = openContacts();
        // Waits for the dialog with this text to show.
        Dialog dialog = StubServerRule.awaitDialog("你还没有关注任何人");

        assertTrue(dialog.isShowing());
        // The screen asks the user instead of requesting a feed that would be empty.
        assertNull(server.request("AndroidApi/activity.php?m=activity_follow"));
        // The positive button starts RecommendAttentionActivity and finishes the screen.
        dialog.findViewById(R.id.materialdialog_positive).performClick();
        assertEquals(RecommendAttentionActivity.class.getName(),
                shadowOf(contacts).getNextStartedActivity().getComponent().getClassName());
        assertTrue(contacts.isFinishing());
    }

    private static void assertNull(Object o) {
        org.junit.Assert.assertNull(o);
    }
}
