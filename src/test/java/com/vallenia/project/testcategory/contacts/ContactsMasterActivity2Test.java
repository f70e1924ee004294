/*
 * Checks the masters screen opened from the contacts tab's master entry: the listed master with a
 * fan count, and the back button closing the screen.
 */
package com.vallenia.project.testcategory.contacts;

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

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContactsMasterActivity2Test {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void listsTheMastersWithTheirFans() {
        android.content.Intent intent = ContactsFragmentTest.click(server, R.id.ll_master);
        // The master_fans answer is registered after the click helper has run but before this
        // screen is built, so it is ready when the screen asks for it.
        server.server.respond("AndroidApi/mtx_recommend.php?m=master_fans", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":["
                + "{\"userid\":\"13\",\"nickname\":\"国画大师\",\"portrait\":\"\",\"iscard\":3,\"fans_number\":\"99\",\"isfollow\":false}]}");

        ContactsMasterActivity2 masters = Robolectric.buildActivity(ContactsMasterActivity2.class, intent).setup().get();
        StubServerRule.waitFor("the masters", () -> StartApp.visibleTexts(masters.findViewById(R.id.rv)).contains("国画大师"));

        assertTrue(StartApp.visibleTexts(masters.findViewById(R.id.rv)).contains("国画大师"));
        // fans_number 99 is shown with the 粉丝 suffix, as 99粉丝.
        assertTrue(StartApp.visibleTexts(masters.findViewById(R.id.rv)).contains("99粉丝"));
        // backclick takes a null view here and is expected to finish the activity.
        masters.backclick(null);
        assertTrue(masters.isFinishing());
    }
}
