/*
 * Walks the settings screen. The security row starts AccountSecurityActivity, and the help row
 * starts a page with a title and a url extra. The exit row, once its dialog is confirmed, shows a
 * toast, clears the stored user info and finishes the screen. A separate test, with nobody signed
 * in, checks that clearing the cache reports it with a toast.
 */
package com.vallenia.project.testpersonalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.ui.settings.AccountSecurityActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivity2Test {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void opensTheSettingsPagesAndLogsOut() {
        server.signIn("42", "小明");
        SettingActivity2 settings = Robolectric.buildActivity(SettingActivity2.class).setup().get();

        settings.findViewById(R.id.layout_safe).performClick();
        // Each getNextStartedActivity call takes one intent off the queue, so the help intent read
        // next cannot be confused with the security one.
        assertEquals(AccountSecurityActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.layout_help).performClick();
        Intent help = shadowOf(settings).getNextStartedActivity();
        assertEquals("帮助与意见反馈", help.getStringExtra("title"));
        assertEquals("http://test-mall.example/help", help.getStringExtra("url"));

        settings.findViewById(R.id.layout_exit).performClick();
        // Confirms the dialog the exit row opened, through its positive button.
        ShadowDialog.getLatestDialog().findViewById(R.id.materialdialog_positive).performClick();
        // Waiting for the screen to finish lets the logout complete before the toast and stored
        // user are checked.
        StubServerRule.waitFor("the logout", settings::isFinishing);

        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        // After logout, getUserInfo must return null, meaning no stored user is left.
        assertNull(GlobalInfoManager.getUserInfo(settings));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void clearingTheCacheSaysSo() {
        // This test signs nobody in before clearing the cache.
        SettingActivity2 settings = Robolectric.buildActivity(SettingActivity2.class).setup().get();
        settings.findViewById(R.id.layout_cache).performClick();
        StubServerRule.waitFor("the cache to be cleared", () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("缓存已清理", ShadowToast.getTextOfLatestToast());
    }
}
