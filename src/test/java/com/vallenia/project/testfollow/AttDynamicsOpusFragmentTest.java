/*
 * Checks the feed's second tab, the followed users' works: after selecting tab 1 it waits for the
 * copy answered in AttDynamicsActivityTest.open, finds that tab's fragment view, checks the shown
 * author, text and likes, and confirms a row click opens the work's detail screen with its id.
 */
package com.vallenia.project.testfollow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testbookdetails.OpusDetailActivity2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AttDynamicsOpusFragmentTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void showsTheWorksOfFollowedUsersOnTheSecondTabAndOpensThem() {
        AttDynamicsActivity feed = AttDynamicsActivityTest.open(server);
        ((TabLayout) feed.findViewById(R.id.tl)).getTabAt(1).select();
        // The works appear only after the second tab is selected, so this waits for their author
        // in the pager.
        StubServerRule.waitFor("the followed users' works", () -> StartApp.visibleTexts(feed.findViewById(R.id.vp)).contains("画友乙"));
        // Both tabs' fragments sit in the feed's fragment manager; the loop keeps the last
        // AttDynamicsOpusFragment it finds, and page stays null if there is none.
        View page = null;
        for (Fragment fragment : feed.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AttDynamicsOpusFragment) {
                page = fragment.getView();
            }
        }

        // Author, introduce text in 《》 and like count 5 from the copys_activity answer.
        assertTrue(StartApp.visibleTexts(page).containsAll(java.util.Arrays.asList("画友乙", "《临摹梅花》", "5")));
        // Searching inside page rather than the feed avoids hitting the first tab's row, which
        // reuses the id ll_layout.
        page.findViewById(R.id.ll_layout).performClick();
        Intent started = shadowOf(feed).getNextStartedActivity();
        assertEquals(OpusDetailActivity2.class.getName(), started.getComponent().getClassName());
        // The work id 51 from open's answer goes out as the "id" extra.
        assertEquals("51", started.getStringExtra("id"));
    }

}
