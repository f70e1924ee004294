/*
 * Tests the friends screen reached from the contacts tab. open signs in user 42, answers the
 * tencent friends request, builds the activity from the intent the friends entry starts, and waits
 * until the QQ friend shows in the pager. A second test builds the screen without a login.
 */
package com.vallenia.project.testcategory.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testcategory.contacts.search.ContactsFSearchActivity;
import com.vallenia.project.ui.login.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContactsFriendsActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The social friends screen, opened from the contacts tab by a logged-in user. */
    public static ContactsFriendsActivity open(StubServerRule server) {
        server.signIn("42", "小明");
        server.server.respond("AndroidApi/friends.php?m=tencent", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":["
                + "{\"userid\":\"14\",\"nickname\":\"QQ好友\",\"portrait\":\"\",\"iscard\":\"0\",\"groups\":[]}]}");
        // The tencent answer is in place before the friends screen is built, so its first page can
        // show QQ好友.
        ContactsFriendsActivity friends = Robolectric.buildActivity(ContactsFriendsActivity.class,
                ContactsFragmentTest.click(server, R.id.ll_friends)).setup().get();
        StubServerRule.waitFor("the QQ friends", () -> StartApp.visibleTexts(friends.findViewById(R.id.vp)).contains("QQ好友"));
        return friends;
    }

    @Test
    public void showsTheFriendsOfEachPlatformAndOpensTheSearch() {
        ContactsFriendsActivity friends = open(server);

        // The tab strip must name all three platforms, although only the QQ answer is stubbed.
        assertTrue(StartApp.visibleTexts(friends.findViewById(R.id.tl)).containsAll(Arrays.asList("QQ", "微信", "微博")));
        assertTrue(StartApp.visibleTexts(friends.findViewById(R.id.vp)).contains("QQ好友"));
        // click is called with a null view, and the test expects it to open the friends search
        // screen anyway.
        friends.click(null);
        Intent started = shadowOf(friends).getNextStartedActivity();
        assertEquals(ContactsFSearchActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void withoutALoginItOpensTheLogin() {
        // Only create runs here, not the full setup, and the login screen must already have been
        // started by then.
        ContactsFriendsActivity friends = Robolectric.buildActivity(ContactsFriendsActivity.class,
                ContactsFragmentTest.click(server, R.id.ll_friends)).create().get();

        assertEquals(LoginActivity.class.getName(), shadowOf(friends).getNextStartedActivity().getComponent().getClassName());
    }
}
