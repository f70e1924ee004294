/*
 * Opens ContactsMasterActivity under Robolectric with both of its list endpoints answered, then
 * checks its title, its two tabs and that the back button finishes it. The static open helper is
 * shared with ContactsWorkFragmentTest. It registers both answers before the activity is built, so
 * the requests the screen makes as it opens meet them.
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

import java.util.Arrays;

/** Nothing in the app starts this screen; it is declared and opened as declared. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContactsMasterActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Returns only after the first tab's recycler shows the painting master's nickname, so callers
     * can assert on loaded content. The copy-master answer is registered as well because the
     * second tab's list is read from it.
     */
    static ContactsMasterActivity open(StubServerRule server) {
        server.server.respond("AndroidApi/painting.php?m=painting_active", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":["
                + "{\"userid\":\"16\",\"nickname\":\"画谱达人甲\",\"portrait\":\"\",\"iscard\":\"3\",\"groups\":[\"工笔\"],\"list\":[]}]}");
        server.server.respond("AndroidApi/painting.php?m=copys_active", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":["
                + "{\"userid\":\"17\",\"nickname\":\"临摹达人乙\",\"portrait\":\"\",\"iscard\":\"0\",\"groups\":[\"素描\"],\"list\":[]}]}");
        ContactsMasterActivity masters = Robolectric.buildActivity(ContactsMasterActivity.class).setup().get();
        StubServerRule.waitFor("the painting masters", () -> StartApp.visibleTexts(masters.findViewById(R.id.contacts_huaga_recyclerView))
                .contains("画谱达人甲"));
        return masters;
    }

    @Test
    public void showsBothTabsAndCloses() {
        ContactsMasterActivity masters = open(server);

        assertTrue(StartApp.visibleTexts(masters.getWindow().getDecorView()).contains("画谱/作品达人"));
        assertTrue(StartApp.visibleTexts(masters.findViewById(R.id.tl)).containsAll(Arrays.asList("画谱达人", "临摹达人")));
        // The toolbar back button finishes the activity, and isFinishing turns true as soon as
        // finish is called.
        masters.findViewById(R.id.iv_toolbar_back).performClick();
        assertTrue(masters.isFinishing());
    }
}
