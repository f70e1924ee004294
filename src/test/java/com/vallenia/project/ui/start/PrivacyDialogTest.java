/*
 * Checks the privacy dialog that the first-run guide, StartBootpageActivity, shows as soon as it
 * opens. Agreeing closes the dialog and shows the toast 已同意 while the guide stays open. Exiting
 * finishes the guide and writes isFirstLogin as false into the "mtx" preferences.
 */
package com.vallenia.project.ui.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.test.StartBootpageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrivacyDialogTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The first run's guide shows the dialog as it opens. */
    private StartBootpageActivity guide() {
        // setup() takes the activity through create, start and resume, so the dialog must already
        // be showing when this returns.
        StartBootpageActivity activity = Robolectric.buildActivity(StartBootpageActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog);
        assertTrue(dialog.isShowing());
        return activity;
    }

    @Test
    public void showsTheTermsAndAgreeingKeepsTheGuideOpen() {
        StartBootpageActivity activity = guide();
        // The latest dialog is the same one that guide() already checked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tv_privacy_tips)).getText().toString().contains("《隐私政策》"));

        // btn_enter is the agree button; its expected results are the toast and the dialog
        // closing.
        dialog.findViewById(R.id.btn_enter).performClick();

        assertFalse(dialog.isShowing());
        assertEquals("已同意", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void exitClosesTheGuideAndMarksTheFirstRunDone() {
        StartBootpageActivity activity = guide();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();

        assertTrue(activity.isFinishing());
        // The default is true, so this assertion also fails if the key was never written.
        assertFalse(activity.getSharedPreferences("mtx", Context.MODE_PRIVATE).getBoolean("isFirstLogin", true));
    }
}
