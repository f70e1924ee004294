/*
 * Opens InterestActivity from the Intent started by tapping tv_more on the contacts fragment, with
 * the follow_groups endpoint answered by one user. The test waits for that user in the list. It
 * then checks the title, the user's group, and that the request asks for page 1 with a page size
 * of 10.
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
public class InterestActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void listsTheRecommendedUsersPageByPage() {
        android.content.Intent intent = ContactsFragmentTest.click(server, R.id.tv_more);
        server.server.respond("AndroidApi/mtx_recommend.php?m=follow_groups", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":["
                + "{\"userid\":\"12\",\"nickname\":\"兴趣画友\",\"portrait\":\"\",\"groups\":[\"版画\"]}]}");
        // Drops any requests logged while opening the contacts fragment, so server.request below
        // returns the one made by InterestActivity.
        server.server.clearRequests();

        InterestActivity interest = Robolectric.buildActivity(InterestActivity.class, intent).setup().get();
        StubServerRule.waitFor("the recommended users", () -> StartApp.visibleTexts(interest.findViewById(R.id.rv)).contains("兴趣画友"));

        assertTrue(StartApp.visibleTexts(interest.getWindow().getDecorView()).contains("你可能感兴趣的"));
        assertTrue(StartApp.visibleTexts(interest.findViewById(R.id.rv)).contains("兴趣画友"));
        assertTrue(StartApp.visibleTexts(interest.findViewById(R.id.rv)).contains("版画"));
        StubServer.Request request = server.request("AndroidApi/mtx_recommend.php?m=follow_groups");
        assertEquals("1", request.param("page"));
        assertEquals("10", request.param("pagesize"));
    }
}
