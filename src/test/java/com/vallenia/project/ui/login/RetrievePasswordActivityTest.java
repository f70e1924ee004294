/*
 * Tests the forgotten-password screen, opened from the login screen's link. An email account is
 * sent a code with type "1", and a second request confirms the code. The screen then opens the
 * new-password screen, carrying the account and its type. An account that is neither a phone
 * number nor an email sends nothing.
 */
package com.vallenia.project.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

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
public class RetrievePasswordActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The login screen's forgotten-password link opens this screen. */
    private RetrievePasswordActivity open() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget_password).performClick();
        // Builds the screen from the intent that the link's click started, so its extras are the
        // ones the login screen gives.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(RetrievePasswordActivity.class, started).setup().get();
    }

    @Test
    public void emailAccountGetsACodeAndTheCheckedCodeOpensNewPasswordScreen() {
        RetrievePasswordActivity activity = open();
        ((EditText) activity.findViewById(R.id.et_phone_or_email)).setText("ming@mail.example");
        activity.findViewById(R.id.tb).performClick();
        StubServerRule.waitFor("the code sent", () -> "已发送验证码，请稍候".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) activity.findViewById(R.id.et_code)).setText("123456");
        activity.findViewById(R.id.btn_next).performClick();
        StubServerRule.waitFor("the next screen", () -> shadowOf(activity).peekNextStartedActivity() != null);

        StubServer.Request send = server.awaitRequest("AndroidApi/user.php?m=updatepwd_code");
        // An email account is sent as type "1", the same type that login uses for email.
        assertEquals("1", send.param("type"));
        // Pressing Next must also have sent the request that checks the code.
        server.awaitRequest("AndroidApi/user.php?m=updatepwd_user");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetNewPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ming@mail.example", next.getStringExtra("username"));
        // The type goes on as an extra, and the new-password screen sends it back with the new
        // password.
        assertEquals("1", next.getStringExtra("type"));
    }

    @Test
    public void neitherPhoneNorEmailSendsNothing() {
        RetrievePasswordActivity activity = open();
        ((EditText) activity.findViewById(R.id.et_phone_or_email)).setText("ming");
        activity.findViewById(R.id.tb).performClick();

        assertEquals("请输入正确的手机号或邮箱", ShadowToast.getTextOfLatestToast());
        // Pauses before confirming that no code request was made.
        StubServerRule.settle(500);
        assertNull(server.request("AndroidApi/user.php?m=updatepwd_code"));
    }
}
