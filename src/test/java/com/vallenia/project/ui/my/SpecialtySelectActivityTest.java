/*
 * Robolectric test of the single-choice specialty picker started from the profile screen. The
 * profile field is set to one specialty before the click, and the picker, built from the intent
 * the profile started for result, marks that specialty selected. Choosing a different specialty
 * finishes the picker at once with RESULT_OK. The test passes that result back to the profile and
 * checks the field. Choosing the current specialty leaves the picker open.
 */
package com.vallenia.project.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SpecialtySelectActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Kept so the picker's result can be delivered back to it.
     */
    private LoginUserInfoActivity profile;

    @Test
    public void opensFromTheProfileAndReturnsTheChosenSpecialty() {
        SpecialtySelectActivity activity = open();
        assertTrue(find(activity.getWindow().getDecorView(), "人物").isSelected());

        // No confirm button is pressed: a single click on another specialty sets the result.
        find(activity.getWindow().getDecorView(), "风景").performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                shadowOf(activity).getResultIntent());
        assertEquals("风景", ((EditText) profile.findViewById(R.id.et_specialty)).getText().toString());
    }

    @Test
    public void theCurrentSpecialtyKeepsTheScreenOpen() {
        SpecialtySelectActivity activity = open();

        find(activity.getWindow().getDecorView(), "人物").performClick();

        assertFalse(activity.isFinishing());
    }

    private SpecialtySelectActivity open() {
        // The stub lists only names, with no ids.
        server.server.respond("AndroidApi/user.php?m=member_fication", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":["
                + "{\"keyname\":\"人物\"},{\"keyname\":\"风景\"}]}");
        server.signIn("42", "小明");
        profile = Robolectric.buildActivity(LoginUserInfoActivity.class).setup().get();
        ((EditText) profile.findViewById(R.id.et_specialty)).setText("人物");
        profile.findViewById(R.id.et_specialty).performClick();
        // Uses peek rather than get, so the first test can still take the intent to hand the
        // result back.
        Intent intent = shadowOf(profile).peekNextStartedActivityForResult().intent;
        SpecialtySelectActivity activity = Robolectric.buildActivity(SpecialtySelectActivity.class, intent).setup().get();
        StubServerRule.waitFor("the specialties", () -> find(activity.getWindow().getDecorView(), "风景") != null);
        return activity;
    }

    /**
     * Same depth-first search as in the service-type test: returns the first TextView whose text
     * matches exactly, or null.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
