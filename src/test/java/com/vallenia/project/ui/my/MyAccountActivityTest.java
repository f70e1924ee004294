/*
 * Checks the account screen built directly, without an intent. For a signed-in user it shows its
 * title, and the back icon finishes it. Without a user it starts the login screen and finishes
 * itself.
 */
package com.vallenia.project.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.ui.login.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Nothing in the code starts this screen: it is started as declared. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void opensForALoggedInUser() {
        server.signIn("42", "小明");

        // No intent is passed, so the screen can rely only on the signed-in user.
        MyAccountActivity activity = Robolectric.buildActivity(MyAccountActivity.class).setup().get();

        assertEquals("我的账户", ((TextView) activity.findViewById(R.id.tv_toolbar_title)).getText().toString());
        activity.findViewById(R.id.iv_toolbar_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withNoUserItOpensTheLoginInstead() {
        // Without signIn, the redirect to login happens within setup itself.
        MyAccountActivity activity = Robolectric.buildActivity(MyAccountActivity.class).setup().get();

        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
