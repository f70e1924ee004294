/*
 * Opens the change-password screen from account security, fills the current password "old123", a
 * new password and its repeat, and presses confirm. A valid pair must send updatepwd_password with
 * userid 42, oldpwd and password, show "密码修改成功" and finish the screen. A letters-only password and
 * a mismatched repeat must each give their own toast, and no request may be sent. open does the
 * whole fill-and-submit, so each test only inspects results.
 */
package com.vallenia.project.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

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
public class ModifyPasswordActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void opensFromAccountSecurityAndSendsTheNewPassword() {
        // open has already pressed confirm, so all that is left is to wait for the answer to
        // finish the screen.
        ModifyPasswordActivity activity = open("abc123", "abc123");
        StubServerRule.waitFor("the new password's answer", activity::isFinishing);

        StubServer.Request request = server.request("AndroidApi/user.php?m=updatepwd_password");
        assertEquals("42", request.param("userid"));
        // "old123" is the current password that open always types.
        assertEquals("old123", request.param("oldpwd"));
        assertEquals("abc123", request.param("password"));
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void passwordsThatBreakTheRulesAreNotSent() {
        // "abcdef" has no digit, so it is refused with the letters-and-digits toast.
        open("abcdef", "abcdef");
        assertEquals("密码需为数字字母组合", ShadowToast.getTextOfLatestToast());
        // A second open in the same test builds fresh screens; "abc123" against "abc124" trips the
        // mismatch check instead.
        open("abc123", "abc124");
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        // Waits before the null check so that a request sent in the background would be recorded.
        StubServerRule.settle(500);
        assertNull(server.request("AndroidApi/user.php?m=updatepwd_password"));
    }

    private ModifyPasswordActivity open(String password, String again) {
        // getUserInfo is null until someone signs in, so a second open within one test reuses the
        // existing session instead of signing in again.
        if (GlobalInfoManager.getUserInfo(RuntimeEnvironment.getApplication()) == null) {
            server.signIn("42", "小明");
        }
        AccountSecurityActivity security = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
        security.findViewById(R.id.layout_modify_password).performClick();
        ModifyPasswordActivity activity = Robolectric.buildActivity(ModifyPasswordActivity.class,
                shadowOf(security).getNextStartedActivity()).setup().get();
        ((EditText) activity.findViewById(R.id.et_cur_password)).setText("old123");
        ((EditText) activity.findViewById(R.id.et_new_password)).setText(password);
        ((EditText) activity.findViewById(R.id.et_sure_new_password)).setText(again);
        // Validation toasts are read right after this returns, so they have to be shown
        // synchronously by the click.
        activity.findViewById(R.id.btn_sure).performClick();
        return activity;
    }

}
