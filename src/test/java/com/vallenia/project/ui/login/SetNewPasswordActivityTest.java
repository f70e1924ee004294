/*
 * Tests the last step of password recovery. The screen takes the account and its type from the
 * intent, checks that both password fields match, and sends the new password for that account. The
 * helper fills both fields and clicks confirm before it returns, so each test begins right after
 * the click.
 */
package com.vallenia.project.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SetNewPasswordActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** Started as the retrieve-password screen starts it once the code is accepted. */
    private SetNewPasswordActivity open(String password, String sure) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetNewPasswordActivity.class);
        intent.putExtra("username", "13912345678");
        // Type "2" marks the username as a phone number, as on the login screen.
        intent.putExtra("type", "2");
        SetNewPasswordActivity activity = Robolectric.buildActivity(SetNewPasswordActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        ((EditText) activity.findViewById(R.id.et_password_sure)).setText(sure);
        activity.findViewById(R.id.btn_sure).performClick();
        return activity;
    }

    @Test
    public void newPasswordIsSentForTheAccountAndTheScreenCloses() {
        SetNewPasswordActivity activity = open("abc123", "abc123");
        // The test expects the screen to be finishing once the answer has come back, so it waits
        // on isFinishing.
        StubServerRule.waitFor("the new password's answer", activity::isFinishing);

        StubServer.Request request = server.awaitRequest("AndroidApi/user.php?m=updatepwd_edit");
        assertEquals("13912345678", request.param("username"));
        assertEquals("abc123", request.param("password"));
        // The type extra is sent back unchanged, along with the username and the new password.
        assertEquals("2", request.param("type"));
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void differingConfirmationSendsNothing() {
        SetNewPasswordActivity activity = open("abc123", "abc321");

        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        // Pauses before the negative check, so that a late request would still be caught.
        StubServerRule.settle(500);
        assertNull(server.request("AndroidApi/user.php?m=updatepwd_edit"));
        // On a mismatch the screen must stay open.
        assertFalse(activity.isFinishing());
    }
}
