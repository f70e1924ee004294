/*
 * Reaches ContactsSpecialtyActivity from the Intent returned by
 * ContactsClassificationActivityTest.chooseFirst, which picks the first classification. The test
 * answers the city friends endpoint and waits for the listed user. It then checks the title, the
 * fan count text, and the class and page parameters of the request.
 */
package com.vallenia.project.testcategory.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContactsSpecialtyActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void listsTheUsersOfTheChosenClass() {
        android.content.Intent intent = ContactsClassificationActivityTest.chooseFirst(server, new ContactsClassificationActivity[1]);
        server.server.respond("AndroidApi/friends.php?m=city", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":["
                + "{\"userid\":\"11\",\"nickname\":\"油画老师\",\"portrait\":\"\",\"iscard\":\"3\",\"fans_number\":\"20\"}]}");
        // Drops requests logged while reaching the classification screen, so server.request below
        // returns the one the specialty screen sent.
        server.server.clearRequests();

        ContactsSpecialtyActivity specialty = Robolectric.buildActivity(ContactsSpecialtyActivity.class, intent).setup().get();
        StubServerRule.waitFor("the users of the class", () -> StartApp.visibleTexts(specialty.findViewById(R.id.rv)).contains("油画老师"));

        assertTrue(StartApp.visibleTexts(specialty.getWindow().getDecorView()).contains("油画"));
        assertTrue(StartApp.visibleTexts(specialty.findViewById(R.id.rv)).contains("油画老师"));
        // The fan count is shown as the answer's fans_number followed by 粉丝, so 20 becomes 20粉丝.
        assertTrue(StartApp.visibleTexts(specialty.findViewById(R.id.rv)).contains("20粉丝"));
        StubServer.Request request = server.request("AndroidApi/friends.php?m=city");
        assertEquals("油画", request.param("fication"));
        assertEquals("1", request.param("page"));
    }
}
