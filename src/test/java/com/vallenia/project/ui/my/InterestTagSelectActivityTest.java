/*
 * Checks the tag picker that the profile screen opens for a result. The picker marks the tags
 * already in the profile's tag field, adds clicked tags, allows at most three, and hands the
 * choice back as comma-joined text. open stubs the server's tag list, builds the profile and fills
 * its tag field, then follows the click into the picker. The profile is kept in a field so that
 * the picker's result can be delivered to it later.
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InterestTagSelectActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Set by open and read after the picker closes, as the activity that receives the result.
     */
    private LoginUserInfoActivity profile;

    @Test
    public void opensFromTheProfileAndReturnsTheChosenTags() {
        InterestTagSelectActivity activity = open("油画");
        // "油画" was in the profile's field, so the picker opens with that tag selected.
        assertTrue(find(activity.getWindow().getDecorView(), "油画").isSelected());

        find(activity.getWindow().getDecorView(), "素描").performClick();
        activity.findViewById(R.id.iv_sure).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Robolectric does not route results between activities on its own, so the test takes the
        // profile's started-for-result request and feeds it the picker's result code and intent.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                shadowOf(activity).getResultIntent());
        // The preselected tag comes first and the clicked one after: "油画,素描".
        assertEquals("油画,素描", ((EditText) profile.findViewById(R.id.et_tag)).getText().toString());
    }

    @Test
    public void aFourthTagIsRefused() {
        // Three tags already reach the limit, though two of them are not in the server's list, so
        // the count comes from the field's text.
        InterestTagSelectActivity activity = open("油画,国画,版画");

        find(activity.getWindow().getDecorView(), "素描").performClick();

        assertEquals("最多选择3个", ShadowToast.getTextOfLatestToast());
        // The refused tag stays unselected.
        assertFalse(find(activity.getWindow().getDecorView(), "素描").isSelected());
    }

    private InterestTagSelectActivity open(String tags) {
        server.server.respond("AndroidApi/user.php?m=member_fication", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":["
                + "{\"keyname\":\"油画\"},{\"keyname\":\"素描\"}]}");
        server.signIn("42", "小明");
        profile = Robolectric.buildActivity(LoginUserInfoActivity.class).setup().get();
        ((EditText) profile.findViewById(R.id.et_tag)).setText(tags);
        profile.findViewById(R.id.et_tag).performClick();
        // peek rather than get, so the started-for-result entry is still there for the
        // receiveResult call in the first test.
        Intent intent = shadowOf(profile).peekNextStartedActivityForResult().intent;
        InterestTagSelectActivity activity = Robolectric.buildActivity(InterestTagSelectActivity.class, intent).setup().get();
        // Polls until the server's second tag is drawn, which means the list has loaded.
        StubServerRule.waitFor("the tags", () -> find(activity.getWindow().getDecorView(), "素描") != null);
        return activity;
    }

    /**
     * Depth-first search in child order that returns the first TextView whose whole text matches,
     * or null.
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
