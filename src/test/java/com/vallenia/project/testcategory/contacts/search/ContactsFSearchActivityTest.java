/*
 * Drives the friend search screen through searchFor. It opens ContactsFriendsActivity and builds
 * ContactsFSearchActivity from the Intent that click(null) starts. It then types a key and fires
 * the keyboard's search action. One test answers the search endpoint and checks the sent
 * parameters, the result heading, the listed user and the hidden hot-and-history panel; the other
 * checks that an empty key sends no search request.
 */
package com.vallenia.project.testcategory.contacts.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testcategory.contacts.ContactsFriendsActivity;
import com.vallenia.project.testcategory.contacts.ContactsFriendsActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContactsFSearchActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Set by searchFor and read by the tests afterwards, so searchFor must run before any check on
     * it.
     */
    private ContactsFSearchActivity search;

    private void searchFor(String key) {
        ContactsFriendsActivity friends = ContactsFriendsActivityTest.open(server);
        friends.click(null);
        search = Robolectric.buildActivity(ContactsFSearchActivity.class, shadowOf(friends).getNextStartedActivity()).setup().get();
        // Requests from opening the friends screen are dropped, so the checks below see only what
        // the search screen sent.
        server.server.clearRequests();
        EditText box = (EditText) search.findViewById(R.id.et);
        box.setText(key);
        box.requestFocus();
        shadowOf(search).setCurrentFocus(box);
        // onEditorAction hands IME_ACTION_SEARCH to the box's editor-action listener, as the
        // keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchesTheUsersByName() {
        // Registered before searchFor so the answer is in place when the search request goes out.
        server.server.respond("AndroidApi/other.php?m=search", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"user_list\":["
                + "{\"userid\":\"15\",\"nickname\":\"画友王五\",\"portrait\":\"\",\"iscard\":\"0\",\"groups\":[\"油画\"],\"isfollow\":false}]}}");

        searchFor("王五");
        StubServerRule.waitFor("the users found", () -> StartApp.visibleTexts(search.findViewById(R.id.search_view)).contains("画友王五"));

        StubServer.Request request = server.request("AndroidApi/other.php?m=search");
        assertEquals("王五", request.param("search"));
        assertEquals("5", request.param("type"));
        assertTrue(StartApp.visibleTexts(search.getWindow().getDecorView()).contains("搜索 \"王五\" 的结果"));
        assertTrue(StartApp.visibleTexts(search.findViewById(R.id.search_view)).contains("画友王五"));
        // Once results show, the hot searches and history panel is set to GONE.
        assertEquals(View.GONE, search.findViewById(R.id.fl_hot_and_history).getVisibility());
    }

    @Test
    public void anEmptyBoxSearchesNothing() {
        searchFor("");
        // An empty key changes nothing visible to wait for, so the test lets pending work run
        // through settle(500) before checking that no search request was logged.
        StubServerRule.settle(500);

        assertTrue(server.requests("AndroidApi/other.php?m=search").isEmpty());
    }
}
