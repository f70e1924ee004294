/*
 * Tests the screen where a new account sets its nickname and password. It is reached either from
 * registration, with a phone and code, or from phone binding, with third-party extras. Both paths
 * end by opening specialty selection. Registration sends register_basics with the phone, code,
 * nickname and password, while binding sends thirdparty_basics with the third-party type and part
 * of the token. Input rules are checked with toasts before anything goes out.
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
import com.vallenia.project.ui.my.SpecialtySelectActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SetPasswordActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** Started as the registration screen starts it once the code is accepted. */
    private SetPasswordActivity fromRegister() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetPasswordActivity.class);
        intent.putExtra("phone", "13912345678");
        // The phone and code are the ones the registration screen checked, and both are sent again
        // with the account details.
        intent.putExtra("code", "123456");
        return Robolectric.buildActivity(SetPasswordActivity.class, intent).setup().get();
    }

    /**
     * Sets all three fields and clicks confirm, so each call is one full attempt that overwrites
     * the values from the previous call.
     */
    private static void fill(SetPasswordActivity activity, String nickname, String password, String sure) {
        ((EditText) activity.findViewById(R.id.et_nickname)).setText(nickname);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        ((EditText) activity.findViewById(R.id.et_password_sure)).setText(sure);
        activity.findViewById(R.id.btn_sure).performClick();
    }

    @Test
    public void registersThePhoneAccountAndOpensSpecialtySelection() {
        SetPasswordActivity activity = fromRegister();
        fill(activity, "小画", "abc123", "abc123");
        StubServerRule.waitFor("the next screen", () -> shadowOf(activity).peekNextStartedActivity() != null);

        StubServer.Request request = server.awaitRequest("AndroidApi/user.php?m=register_basics");
        assertEquals("13912345678", request.param("username"));
        assertEquals("abc123", request.param("password"));
        assertEquals("小画", request.param("nickname"));
        assertEquals("123456", request.param("code"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpecialtySelectActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_from_register", false));
    }

    @Test
    public void passwordRulesAreCheckedBeforeAnythingIsSent() {
        SetPasswordActivity activity = fromRegister();
        // "abcdef" has no digit, so it breaks the rule that a password mixes digits and letters.
        fill(activity, "小画", "abcdef", "abcdef");
        assertEquals("密码需为数字字母组合", ShadowToast.getTextOfLatestToast());
        // "abc 123" has both digits and letters but also a space, and it gets the same message, so
        // other characters fail the rule too.
        fill(activity, "小画", "abc 123", "abc 123");
        assertEquals("密码需为数字字母组合", ShadowToast.getTextOfLatestToast());
        // Valid passwords that differ only in their last character.
        fill(activity, "小画", "abc123", "abc124");
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        // A nine-character nickname with valid passwords breaks the eight-character limit. Each
        // attempt breaks exactly one rule, so each message belongs to that rule.
        fill(activity, "一二三四五六七八九", "abc123", "abc123");
        assertEquals("用户名长度不超过8个字符", ShadowToast.getTextOfLatestToast());
        // Pauses before checking that no attempt reached register_basics.
        StubServerRule.settle(500);
        assertNull(server.request("AndroidApi/user.php?m=register_basics"));
    }

    @Test
    public void fromPhoneBindingBindsTheThirdPartyAccountWithTheTokenAfterTheComma() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetPasswordActivity.class);
        intent.putExtra("isform_phonebound", true);
        intent.putExtra("thirdtype", "wechat");
        // From "tok,union7", only the part after the comma reaches the server, as union7 below.
        intent.putExtra("thirdtoken", "tok,union7");
        intent.putExtra("nickname", "微信名");
        intent.putExtra("portrait", "http://img.example/p.png");
        intent.putExtra("phone", "13912345678");
        SetPasswordActivity activity = Robolectric.buildActivity(SetPasswordActivity.class, intent).setup().get();
        // On the binding path the nickname field starts out filled with the third-party nickname.
        assertEquals("微信名", ((EditText) activity.findViewById(R.id.et_nickname)).getText().toString());

        fill(activity, "微信名", "abc123", "abc123");
        StubServerRule.waitFor("the next screen", () -> shadowOf(activity).peekNextStartedActivity() != null);

        StubServer.Request request = server.awaitRequest("AndroidApi/thirdparty.php?m=thirdparty_basics");
        assertEquals("union7", request.param("thirdtoken"));
        assertEquals("wechat", request.param("thirdtype"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SpecialtySelectActivity.class.getName(), next.getComponent().getClassName());
    }
}
