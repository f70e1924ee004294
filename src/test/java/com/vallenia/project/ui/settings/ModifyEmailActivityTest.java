package com.vallenia.project.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.manager.GlobalInfoManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ModifyEmailActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void opensFromAccountSecurityForABoundEmailAndBindsTheNewOne() {
        // Each test opens the screen through open, so a bound email is always in place first.
        ModifyEmailActivity activity = open();

        ((EditText) activity.findViewById(R.id.et_email)).setText("new@example.com");
        // tb asks for the code; the toast below comes only after the server's answer.
        activity.findViewById(R.id.tb).performClick();
        StubServerRule.waitFor("the code sent", () -> "已发送验证码，请稍候".equals(ShadowToast.getTextOfLatestToast()));
        StubServer.Request code = server.request("AndroidApi/user.php?m=editbinding_newcode");
        assertEquals("old@example.com", code.param("binding"));
        assertEquals("new@example.com", code.param("newbinding"));
        // Type 1 marks an email change; ModifyPhoneActivityTest sends 2 for a phone.
        assertEquals("1", code.param("type"));
        assertEquals("已发送验证码，请稍候", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.et_code)).setText("123456");
        activity.findViewById(R.id.btn_sure).performClick();
        // Confirming the code ends with the screen finishing, which is what the test waits for.
        StubServerRule.waitFor("the bound email", activity::isFinishing);
        // The new address must reach the stored user info, not only the server.
        assertEquals("new@example.com", GlobalInfoManager.getUserInfo(activity).getEmail());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aMalformedEmailIsNotSent() {
        ModifyEmailActivity activity = open();

        ((EditText) activity.findViewById(R.id.et_email)).setText("new@example");
        // "new@example" has no dot after the @ and is expected to be refused on the screen.
        activity.findViewById(R.id.tb).performClick();

        // The toast is read straight after the click, with no waiting, so the refusal must happen
        // synchronously before any request.
        assertEquals("请输入正确的邮箱号", ShadowToast.getTextOfLatestToast());
        // Gives background work time to run, so that a request sent late would still be caught by
        // the null check.
        StubServerRule.settle(500);
        assertNull(server.request("AndroidApi/user.php?m=editbinding_newcode"));
    }

    /**
     * The email has to be set after signing in and before the security screen is built, because
     * that screen reads it to choose where the mailbox row leads.
     */
    private ModifyEmailActivity open() {
        server.signIn("42", "小明");
        GlobalInfoManager.getUserInfo(RuntimeEnvironment.getApplication()).setEmail("old@example.com");
        AccountSecurityActivity security = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
        // Confirms that the bound email is shown, which is the state that makes the row open
        // ModifyEmailActivity.
        assertEquals("old@example.com", ((TextView) security.findViewById(R.id.tv_cur_email)).getText().toString());
        security.findViewById(R.id.layout_modify_mailbox).performClick();
        return Robolectric.buildActivity(ModifyEmailActivity.class, shadowOf(security).getNextStartedActivity()).setup().get();
    }

}
