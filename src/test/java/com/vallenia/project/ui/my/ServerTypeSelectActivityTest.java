/*
 * Robolectric test of the service-type picker started from the auth form. The form loads the
 * user's current types from the auth list stub and shows their names comma-joined in its field. On
 * a click it starts the picker for result, with those names as the tag extra. The test builds the
 * picker from that intent, toggles types and confirms through the toolbar menu. It then hands the
 * picker's result back to the form and checks the new names and the ids kept in the field's tag.
 */
package com.vallenia.project.ui.my;

import static org.junit.Assert.assertEquals;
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
public class ServerTypeSelectActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Kept so the test can feed the picker's result back into the form.
     */
    private MyAuthActivity auth;

    @Test
    public void opensFromTheAuthFormAndReturnsTheChosenTypes() {
        ServerTypeSelectActivity activity = open();

        find(activity.getWindow().getDecorView(), "山水").performClick();
        // The picker starts with ids 3 and 4 selected. Clicking the id 4 type deselects it and
        // clicking the id 5 type selects it, which leaves names for 3 and 5 and tag "3,5".
        find(activity.getWindow().getDecorView(), "风景").performClick();
        activity.findViewById(R.id.iv_toolbar_menu).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent started = shadowOf(auth).getNextStartedActivityForResult().intent;
        // receiveResult delivers the picker's result to the form under the request code of the
        // intent the form started.
        shadowOf(auth).receiveResult(started, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        assertEquals("人物,风景", ((EditText) auth.findViewById(R.id.et_server_type)).getText().toString());
        assertEquals("3,5", auth.findViewById(R.id.et_server_type).getTag());
    }

    @Test
    public void aThirdTypeIsRefused() {
        ServerTypeSelectActivity activity = open();

        // Two types are already selected, so a third is refused with a toast.
        find(activity.getWindow().getDecorView(), "风景").performClick();

        assertEquals("最多选择2个", ShadowToast.getTextOfLatestToast());
    }

    private ServerTypeSelectActivity open() {
        server.server.respond("AndroidApi/user.php?m=authen_list", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{"
                + "\"painting_count\":\"1\",\"copys_count\":\"5\",\"specialty\":[\"人物\",\"山水\"],\"specialtyid\":[\"3\",\"4\"]}}");
        server.server.respond("AndroidApi/user.php?m=authen_class", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":["
                + "{\"keyname\":\"人物\",\"keyid\":\"3\"},{\"keyname\":\"山水\",\"keyid\":\"4\"},{\"keyname\":\"风景\",\"keyid\":\"5\"}]}");
        server.signIn("42", "小明");
        auth = Robolectric.buildActivity(MyAuthActivity.class).setup().get();
        StubServerRule.waitFor("the auth form", () -> "人物,山水".equals(((EditText) auth.findViewById(R.id.et_server_type)).getText().toString()));
        auth.findViewById(R.id.et_server_type).performClick();
        // peek leaves the intent queued, so the first test's getNextStartedActivityForResult can
        // still take it.
        Intent intent = shadowOf(auth).peekNextStartedActivityForResult().intent;
        assertEquals("人物,山水", intent.getStringExtra("tag"));
        ServerTypeSelectActivity activity = Robolectric.buildActivity(ServerTypeSelectActivity.class, intent).setup().get();
        StubServerRule.waitFor("the types", () -> find(activity.getWindow().getDecorView(), "风景") != null);
        return activity;
    }

    /**
     * Searches depth-first with children in index order, and returns the first TextView,
     * subclasses included, whose text equals the given string exactly, or null.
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
