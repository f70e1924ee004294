/*
 * Drives the login screen in Robolectric against a stub server whose per-path answers and recorded
 * requests each test sets and reads through the rule. Tests fill the account and password fields
 * and click the login button. They then check the toast, the form parameters of the login request
 * and the user that GlobalInfoManager keeps. Checks that nothing was sent pause first, since a
 * request could still arrive after the click returns.
 */
package com.vallenia.project.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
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

import java.util.Collections;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void acceptedLoginStoresTheUserTheServerSent() {
        // The test only checks what GlobalInfoManager holds after the rule's signIn: both the id
        // and the nickname must match the values passed here.
        server.signIn("42", "小明");

        assertEquals("42", GlobalInfoManager.getUserInfo(RuntimeEnvironment.getApplication()).getUserid());
        assertEquals("小明", GlobalInfoManager.getUserInfo(RuntimeEnvironment.getApplication()).getNickname());
    }

    @Test
    public void refusedLoginShowsTheServerMessageAndStoresNoUser() {
        // A nonzero errorCode answer; its errorMsg is expected as the toast, and no user may be
        // stored.
        server.server.respond("AndroidApi/user.php?m=login", "{\"errorCode\":\"1\",\"errorMsg\":\"密码错误\",\"data\":{}}");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        ((EditText) activity.findViewById(R.id.et_phone_or_email)).setText("13800000000");
        ((EditText) activity.findViewById(R.id.et_password)).setText("secret1");
        activity.findViewById(R.id.btn_login).performClick();
        // Waits for the toast instead of asserting at once, because the answer reaches the screen
        // only after the click has returned.
        StubServerRule.waitFor("the refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));

        StubServer.Request request = server.request("AndroidApi/user.php?m=login");
        assertEquals("13800000000", request.param("username"));
        // A phone-number account goes out with type "2"; the email case below expects "1".
        assertEquals("2", request.param("type"));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(GlobalInfoManager.getUserInfo(activity));
    }

    @Test
    public void anElevenCharacterEmailStartingWithOneLogsInAsAnEmail() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        ((EditText) activity.findViewById(R.id.et_phone_or_email)).setText("1ming@a.com");
        ((EditText) activity.findViewById(R.id.et_password)).setText("secret1");
        activity.findViewById(R.id.btn_login).performClick();

        StubServer.Request request = server.awaitRequest("AndroidApi/user.php?m=login");
        assertEquals("1ming@a.com", request.param("username"));
        assertEquals("1", request.param("type"));
    }

    @Test
    public void malformedAccountOrShortPasswordSendsNothing() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone_or_email)).setText("ming");
        // "ming" is neither a phone number nor an email, so the account message appears even
        // though the password field is still empty.
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入正确的手机号或邮箱", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.et_phone_or_email)).setText("ming@mail.example");
        ((EditText) activity.findViewById(R.id.et_password)).setText("12345");
        activity.findViewById(R.id.btn_login).performClick();
        // A valid email with the five-character password "12345" fails the six-to-sixteen length
        // rule instead.
        assertEquals("密度为6-16位", ShadowToast.getTextOfLatestToast());
        // Pauses before the negative check; asserting at once would pass even if a late request
        // were still on its way.
        StubServerRule.settle(500);
        assertNull(server.request("AndroidApi/user.php?m=login"));
    }

    @Test
    public void thirdPartySignInThatIsNotAvailableLogsNobodyIn() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(activity, LoginActivity.class);
        // The shadow ActivityManager now reports a single running task whose top activity is this
        // login screen.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        // Clicking WeChat sign-in must not reach the third-party endpoint, store a user or start
        // another screen.
        activity.findViewById(R.id.tv_wechat).performClick();
        StubServerRule.settle(500);

        assertNull(server.request("AndroidApi/thirdparty.php?m=thirdparty"));
        assertNull(GlobalInfoManager.getUserInfo(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
