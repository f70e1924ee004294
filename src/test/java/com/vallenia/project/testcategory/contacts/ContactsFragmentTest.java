/*
 * Tests the contacts tab of the category screen: its recommended users and the screens its entries
 * open. click is shared with other contacts tests; it opens a fresh category screen, taps one
 * entry in the tab and returns the intent that tap started, and started reduces that intent to its
 * class name.
 */
package com.vallenia.project.testcategory.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testcategory.CategoryActivity;
import com.vallenia.project.testcategory.CategoryActivityTest;
import com.vallenia.project.ui.login.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContactsFragmentTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The contacts tab of the category screen, after a tap on one of its entries; returns what that starts. */
    static Intent click(StubServerRule server, int entry) {
        CategoryActivity category = CategoryActivityTest.open(server);
        CategoryActivityTest.tab(category, ContactsFragment.class).getView().findViewById(entry).performClick();
        // The intent is read from the category activity, because the tapped view belongs to a
        // fragment it hosts.
        return shadowOf(category).getNextStartedActivity();
    }

    private String started(int entry) {
        return click(server, entry).getComponent().getClassName();
    }

    @Test
    public void showsTheRecommendedUsersAndOpensItsEntries() {
        CategoryActivity category = CategoryActivityTest.open(server);
        View page = CategoryActivityTest.tab(category, ContactsFragment.class).getView();
        assertTrue(StartApp.visibleTexts(page).contains("画友小李"));
        assertTrue(StartApp.visibleTexts(page).contains("油画"));
        // The recommended users request is expected to carry choice=rand.
        assertEquals("rand", server.request("AndroidApi/mtx_recommend.php?m=follow_groups").param("choice"));

        // Master, friends and more each open a different screen, and each intent is taken from the
        // queue right after its own tap.
        page.findViewById(R.id.ll_master).performClick();
        assertEquals(ContactsMasterActivity2.class.getName(), shadowOf(category).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.ll_friends).performClick();
        assertEquals(ContactsFriendsActivity.class.getName(), shadowOf(category).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.tv_more).performClick();
        assertEquals(InterestActivity.class.getName(), shadowOf(category).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sameCityNeedsALogin() {
        // Nobody is signed in yet, so the same-city entry leads to the login screen; after signIn,
        // the same tap on a new category screen opens the city screen.
        assertEquals(LoginActivity.class.getName(), started(R.id.ll_city));

        server.signIn("42", "小明");
        assertEquals(ContactsCityActivity.class.getName(), started(R.id.ll_city));
    }
}
