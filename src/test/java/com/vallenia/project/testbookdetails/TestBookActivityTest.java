/*
 * Checks that the test book screen, built with no intent, starts on page 0 and turns its pager by
 * itself.
 */
package com.vallenia.project.testbookdetails;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Nothing in the app starts this screen; it stays declared and opens on its own. */
@RunWith(RobolectricTestRunner.class)
public class TestBookActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void thePagesTurnOnTheirOwn() {
        TestBookActivity activity = Robolectric.buildActivity(TestBookActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());

        // Waiting for any change and then asserting exactly 1 shows the pager moved by one page,
        // not several; the second wait repeats this check from 1 to 2.
        StubServerRule.waitFor("the first turn", () -> pager.getCurrentItem() != 0);
        assertEquals(1, pager.getCurrentItem());
        StubServerRule.waitFor("the second turn", () -> pager.getCurrentItem() != 1);
        assertEquals(2, pager.getCurrentItem());
    }
}
