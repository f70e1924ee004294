/*
 * Reuses ContactsMasterActivityTest.open, which answers both master endpoints, then selects the
 * second tab and checks that its page lists the copy master and that user's group.
 */
package com.vallenia.project.testcategory.contacts;

import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ContactsWorkFragmentTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void listsTheCopyMastersOnTheSecondTab() {
        ContactsMasterActivity masters = ContactsMasterActivityTest.open(server);

        ((TabLayout) masters.findViewById(R.id.tl)).getTabAt(1).select();
        // The second tab's content may appear after selection, so the test waits on the
        // ViewPager's visible texts before asserting.
        StubServerRule.waitFor("the copy masters", () -> StartApp.visibleTexts(masters.findViewById(R.id.vp)).contains("临摹达人乙"));

        assertTrue(StartApp.visibleTexts(masters.findViewById(R.id.vp)).contains("临摹达人乙"));
        assertTrue(StartApp.visibleTexts(masters.findViewById(R.id.vp)).contains("素描"));
    }
}
