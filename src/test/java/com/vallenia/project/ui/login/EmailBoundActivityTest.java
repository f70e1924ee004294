/*
 * Tests binding an email from the account security screen. With a user signed in, the screen sends
 * a code to the typed address, binds the address with that code, and stores the email in the user
 * info. A malformed address is rejected on the device with a toast, and no request is made.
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
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.settings.AccountSecurityActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EmailBoundActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** A user without an email opens this screen from the account security screen. */
    private EmailBoundActivity open() {
        // Signed in as user 42, the id that the code request carries.
        server.signIn("42", "小明");
        AccountSecurityActivity security = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
        security.findViewById(R.id.layout_modify_mailbox).performClick();
        // The screen is started with the intent the security screen produced, so it gets the same
        // extras as in the app.
        Intent started = shadowOf(security).getNextStartedActivity();
        assertEquals(EmailBoundActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(EmailBoundActivity.class, started).setup().get();
    }

    @Test
    public void boundEmailIsStoredWithTheUser() {
        EmailBoundActivity activity = open();
        ((EditText) activity.findViewById(R.id.et_email)).setText("ming@mail.example");
        // This button asks for a code; the toast shows that the request was answered.
        activity.findViewById(R.id.tb).performClick();
        StubServerRule.waitFor("the code sent", () -> "已发送验证码，请稍候".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) activity.findViewById(R.id.et_code)).setText("123456");
        // Confirming binds the address, and the screen finishes when that is done.
        activity.findViewById(R.id.btn_sure).performClick();
        StubServerRule.waitFor("the bound email", activity::isFinishing);

        StubServer.Request send = server.awaitRequest("AndroidApi/user.php?m=binding_code");
        assertEquals("42", send.param("userid"));
        assertEquals("ming@mail.example", send.param("binding"));
        // The bind request must have been made as well.
        server.awaitRequest("AndroidApi/user.php?m=binding_edit");
        assertEquals("已绑定邮箱号", ShadowToast.getTextOfLatestToast());
        // The bound address is saved in the stored user info.
        assertEquals("ming@mail.example", GlobalInfoManager.getUserInfo(activity).getEmail());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void malformedEmailSendsNothing() {
        EmailBoundActivity activity = open();
        ((EditText) activity.findViewById(R.id.et_email)).setText("ming@");
        activity.findViewById(R.id.tb).performClick();

        assertEquals("请输入正确的邮箱号", ShadowToast.getTextOfLatestToast());
        // Waits before checking, so a request sent late would still be seen.
        StubServerRule.settle(500);
        assertNull(server.request("AndroidApi/user.php?m=binding_code"));
    }
}
