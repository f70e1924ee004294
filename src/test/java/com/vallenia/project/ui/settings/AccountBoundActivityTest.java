/*
 * Signs in user 42 and marks the Tencent binding as set before opening the bound-accounts screen
 * through settings. The first test unchecks the QQ switch through its confirm dialog. It expects a
 * thirdparty_unbinding request with userid 42 and thirdtype "tencent", the success toast, an
 * unchecked switch and a cleared Tencent flag in the stored user info. The second test taps the
 * WeChat switch and expects it to stay unchecked with no binding request sent.
 */
package com.vallenia.project.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioButton;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.manager.GlobalInfoManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountBoundActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void opensFromSettingsWithTheBindingsAndUnbindsOne() {
        AccountBoundActivity activity = open();
        // The QQ switch starts checked only because open set the Tencent flag before the screen
        // was built.
        RadioButton qq = (RadioButton) activity.findViewById(R.id.switch_qq);
        assertTrue(qq.isChecked());

        qq.performClick();
        // Unbinding goes through a confirm dialog; without pressing its positive button no request
        // is sent.
        ShadowDialog.getLatestDialog().findViewById(R.id.materialdialog_positive).performClick();
        // Polls for the toast, which appears only once the unbinding answer has been handled.
        StubServerRule.waitFor("the unbinding's answer", () -> "解除绑定成功".equals(ShadowToast.getTextOfLatestToast()));

        StubServer.Request request = server.request("AndroidApi/thirdparty.php?m=thirdparty_unbinding");
        assertEquals("42", request.param("userid"));
        assertEquals("tencent", request.param("thirdtype"));
        assertEquals("解除绑定成功", ShadowToast.getTextOfLatestToast());
        assertFalse(qq.isChecked());
        // The stored user info must change too, not only the switch, so screens opened later also
        // see the account as unbound.
        assertFalse(GlobalInfoManager.getUserInfo(activity).getTencent());
    }

    @Test
    public void aPlatformThatCannotSignInStaysUnbound() {
        AccountBoundActivity activity = open();
        RadioButton wechat = (RadioButton) activity.findViewById(R.id.switch_wechat);

        wechat.performClick();
        // There is no event to wait for when nothing should happen, so settle gives pending work a
        // fixed time to run before the absence is checked.
        StubServerRule.settle(500);

        assertFalse(wechat.isChecked());
        // request returns null when no request to that path was recorded.
        assertNull(server.request("AndroidApi/thirdparty.php?m=thirdparty_binding"));
    }

    /**
     * Signs in first because getUserInfo is null while no one is signed in, then sets the Tencent
     * flag before any screen reads it.
     */
    private AccountBoundActivity open() {
        server.signIn("42", "小明");
        GlobalInfoManager.getUserInfo(RuntimeEnvironment.getApplication()).setTencent(true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.tv_account_bound).performClick();
        return Robolectric.buildActivity(AccountBoundActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

}
