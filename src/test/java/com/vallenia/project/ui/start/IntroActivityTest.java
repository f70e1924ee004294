/*
 * Checks the intro screen. Opened as the launcher target, it starts the splash screen and finishes
 * at once. Opened with "fromAbout", it plays the intro and ignores the enter tap until the intro
 * ends; after that the tap finishes the screen without starting another.
 */
package com.vallenia.project.ui.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void launcherForwardsToTheSplashAtOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // The package's own launch intent, as a launcher tap would send it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();

        assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fromAboutTheIntroPlaysAndEnterOnlyWorksOnceItHasEnded() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class);
        intent.putExtra("fromAbout", true);
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
        // An early tap does nothing: the screen stays open.
        activity.findViewById(R.id.fl_enter).performClick();
        assertFalse(activity.isFinishing());

        // The enter area only gets a click listener once the intro has ended.
        StubServerRule.waitFor("the intro to end", () -> activity.findViewById(R.id.fl_enter).hasOnClickListeners());
        // By then iv16's horizontal scale is back at 1, within 0.01.
        assertEquals(1f, activity.findViewById(R.id.iv16).getScaleX(), 0.01f);
        activity.findViewById(R.id.fl_enter).performClick();

        assertTrue(activity.isFinishing());
        // Opened from the about screen, leaving starts no other activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
