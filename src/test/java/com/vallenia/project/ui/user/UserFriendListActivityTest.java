/*
 * Checks two things about UserFriendListActivity. Opened from the fans count on the My tab, it
 * selects the second page of its pager and requests the fans list for user 42. Opened with only a
 * userid extra, it sets no pager adapter and sends neither list request.
 */
package com.vallenia.project.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testfind.Home2Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UserFriendListActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void opensFromTheFansCountOnTheFansTab() {
        Activity activity = openFromMy(R.id.ll_fans, UserFriendListActivity.class);

        // Page index 1 is the fans tab; the follow tab is index 0.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.vp)).getCurrentItem());
        // awaitRequest waits for the fans request. That request names the user in tuserid, not in
        // userid.
        assertEquals("42", server.awaitRequest("AndroidApi/other.php?m=followlist_fans").param("tuserid"));
    }

    @Test
    public void withoutAUserOrTitleTheTabsStayEmpty() {
        // Only userid is given: no title or user object is passed.
        Activity activity = Robolectric.buildActivity(UserFriendListActivity.class, new Intent().putExtra("userid", "42")).setup().get();
        // The test waits 500 ms so that any list request the screen sends would have been recorded
        // before the emptiness checks.
        StubServerRule.settle(500);

        assertNull(((ViewPager) activity.findViewById(R.id.vp)).getAdapter());
        assertTrue(server.requests("AndroidApi/other.php?m=followlist").isEmpty());
        assertTrue(server.requests("AndroidApi/other.php?m=followlist_fans").isEmpty());
    }

    /**
     * Registers the update-check reply and signs in 42 before building the home screen. The screen
     * under test is then built from the intent that the My tab entry started.
     */
    private Activity openFromMy(int id, Class<? extends Activity> screen) {
        server.server.respond("AndroidApi/other.php?m=updata", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"versioncode\":\"1\"}}");
        server.signIn("42", "小明");
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class).setup().get();
        home.findViewById(R.id.bottombar_my).performClick();
        home.findViewById(id).performClick();
        return Robolectric.buildActivity(screen, shadowOf(home).getNextStartedActivity()).setup().get();
    }
}
