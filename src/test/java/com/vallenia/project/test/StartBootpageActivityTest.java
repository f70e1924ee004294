/*
 * Tests the first-run guide. firstRunGuide starts the splash with no stored first-run flag, waits
 * until the application records a started activity, checks that it is the guide, and builds it.
 * Both tests tap the child at index 3 of the dot row, which must turn the pager to item 3 and show
 * the privacy dialog. Exiting that dialog closes it, finishes the guide and stores the first-run
 * flag as false. The back key leaves the dialog showing.
 */
package com.vallenia.project.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.ui.start.StartActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartBootpageActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule(new File("stubs/server/data"));

    /** The guide that the first start opens. */
    private static StartBootpageActivity firstRunGuide() {
        // Robolectric gives each test fresh preferences, so no first-run flag is stored when the
        // splash starts.
        Robolectric.buildActivity(StartActivity.class).setup();
        StubServerRule.waitFor("the guide to start",
                () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent guide = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StartBootpageActivity.class.getName(), guide.getComponent().getClassName());
        return Robolectric.buildActivity(StartBootpageActivity.class, guide).setup().get();
    }

    @Test
    public void firstRunGuidePagesByItsDotsAndExitKeepsItFromShowingAgain() {
        StartBootpageActivity activity = firstRunGuide();

        ((ViewGroup) activity.findViewById(R.id.layout)).getChildAt(3).performClick();
        // The pager's items are zero-based, so the tap on the dot at child index 3 must land the
        // pager on item 3.
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.vp)).getCurrentItem());
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        privacy.findViewById(R.id.btn_exit).performClick();

        assertFalse(privacy.isShowing());
        assertTrue(activity.isFinishing());
        // Reading with a default of true makes the assertion fail both when the flag is true and
        // when it was never written.
        assertFalse(activity.getSharedPreferences("mtx", Context.MODE_PRIVATE).getBoolean("isFirstLogin", true));
    }

    @Test
    public void theBackKeyLeavesThePrivacyChoiceOpen() {
        StartBootpageActivity activity = firstRunGuide();
        ((ViewGroup) activity.findViewById(R.id.layout)).getChildAt(3).performClick();
        Dialog privacy = ShadowDialog.getLatestDialog();

        // Calls the dialog's back handling directly instead of sending a key event through the
        // window.
        privacy.onBackPressed();

        assertTrue(privacy.isShowing());
    }
}
