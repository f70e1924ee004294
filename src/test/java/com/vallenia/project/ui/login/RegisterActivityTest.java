/*
 * Tests the registration screen, reached the way the login screen's register link reaches it. A
 * phone number gets a code, and the server checks the entered code. The password screen then opens
 * with both values. Malformed input is stopped with a toast before any request goes out.
 */
package com.vallenia.project.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
public class RegisterActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The login screen's register link opens this screen. */
    private RegisterActivity open() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.fl_register).performClick();
        // The intent is read from the application's shadow, which records the start made by the
        // login screen's click. The assertion makes sure that the link leads here before the
        // screen is built from it.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(RegisterActivity.class, started).setup().get();
    }

    @Test
    public void codeIsSentAndCheckedThenPasswordScreenOpensWithPhoneAndCode() {
        RegisterActivity activity = open();
        ((EditText) activity.findViewById(R.id.et_phone)).setText("13912345678");
        activity.findViewById(R.id.tb).performClick();
        StubServerRule.waitFor("the code sent", () -> "已发送验证码，请稍候".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已发送验证码，请稍候", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.et_code)).setText("123456");
        activity.findViewById(R.id.btn_sure).performClick();
        // Peeking leaves the intent in place for the getNextStartedActivity call further down.
        StubServerRule.waitFor("the next screen", () -> shadowOf(activity).peekNextStartedActivity() != null);

        // The check request sends the phone as username together with the typed code.
        StubServer.Request check = server.awaitRequest("AndroidApi/user.php?m=register_iscode");
        assertEquals("13912345678", check.param("username"));
        assertEquals("123456", check.param("code"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13912345678", next.getStringExtra("phone"));
        assertEquals("123456", next.getStringExtra("code"));
        // The registration screen closes itself once the password screen has been started.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPhoneOrShortCodeSendsNothing() {
        RegisterActivity activity = open();
        ((EditText) activity.findViewById(R.id.et_phone)).setText("2391234567");
        activity.findViewById(R.id.tb).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.et_code)).setText("123");
        activity.findViewById(R.id.btn_sure).performClick();
        assertEquals("验证码长度为6位", ShadowToast.getTextOfLatestToast());
        // Pauses once, then checks both endpoints for the absence of requests.
        StubServerRule.settle(500);
        assertNull(server.request("AndroidApi/user.php?m=register_code"));
        assertNull(server.request("AndroidApi/user.php?m=register_iscode"));
    }
}
