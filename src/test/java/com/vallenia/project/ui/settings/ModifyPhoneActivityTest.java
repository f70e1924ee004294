/*
 * Opens the change-phone screen from account security for user 42, whose current phone is
 * 13800000000. A new number sent with tb must produce editbinding_newcode with binding old,
 * newbinding new and type 2. The six-digit code sent with btn_sure must reach editbinding_edit,
 * then the stored phone must change and the screen finish. A malformed phone and a five-digit code
 * must each be refused on the screen, with neither request sent.
 */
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
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ModifyPhoneActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void opensFromAccountSecurityAndBindsTheNewPhone() {
        ModifyPhoneActivity activity = open();
        // The hint line is built from the signed-in user's phone.
        assertEquals("注：当前号码为13800000000", ((TextView) activity.findViewById(R.id.tv_phone)).getText().toString());

        ((EditText) activity.findViewById(R.id.et_phone)).setText("13900000000");
        // tb requests the code; the toast appears only once the answer has been handled.
        activity.findViewById(R.id.tb).performClick();
        StubServerRule.waitFor("the code sent", () -> "已发送验证码，请稍候".equals(ShadowToast.getTextOfLatestToast()));
        StubServer.Request code = server.request("AndroidApi/user.php?m=editbinding_newcode");
        assertEquals("13800000000", code.param("binding"));
        assertEquals("13900000000", code.param("newbinding"));
        // Type 2 marks a phone change, against 1 for email in ModifyEmailActivityTest.
        assertEquals("2", code.param("type"));

        ((EditText) activity.findViewById(R.id.et_code)).setText("123456");
        activity.findViewById(R.id.btn_sure).performClick();
        StubServerRule.waitFor("the bound phone", activity::isFinishing);
        // The code typed on the screen is sent unchanged in editbinding_edit's code parameter.
        assertEquals("123456", server.request("AndroidApi/user.php?m=editbinding_edit").param("code"));
        // The new number must reach the stored user info once the edit succeeds.
        assertEquals("13900000000", GlobalInfoManager.getUserInfo(activity).getPhone());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWrongPhoneOrCodeIsNotSent() {
        ModifyPhoneActivity activity = open();

        ((EditText) activity.findViewById(R.id.et_phone)).setText("2390000000");
        // "2390000000" has ten digits and starts with 2; it is refused at once with a toast.
        activity.findViewById(R.id.tb).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_code)).setText("12345");
        // The five-digit "12345" is refused before any request is sent.
        activity.findViewById(R.id.btn_sure).performClick();
        assertEquals("验证码长度为6位", ShadowToast.getTextOfLatestToast());
        // Both requests are checked only after a pause, so that late background sends would be
        // caught.
        StubServerRule.settle(500);
        assertNull(server.request("AndroidApi/user.php?m=editbinding_newcode"));
        assertNull(server.request("AndroidApi/user.php?m=editbinding_edit"));
    }

    /**
     * Signs in before the security screen is built, because the phone shown and the binding sent
     * both come from that user.
     */
    private ModifyPhoneActivity open() {
        server.signIn("42", "小明");
        AccountSecurityActivity security = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
        security.findViewById(R.id.layout_modify_phone).performClick();
        return Robolectric.buildActivity(ModifyPhoneActivity.class, shadowOf(security).getNextStartedActivity()).setup().get();
    }

}
