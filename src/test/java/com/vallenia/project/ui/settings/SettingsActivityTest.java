/*
 * Reaches the settings screen through the home screen's "my" tab and its settings icon. With a
 * signed-in user, the account rows are shown, and logging out through the confirm dialog must show
 * "已退出登录". It must also clear the stored user, leave the shared HTTP client's cookie store empty
 * and finish the screen. With no user, the account rows are gone and the feedback row opens
 * HelpAndFeedBackActivity with the http help URL.
 */
package com.vallenia.project.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.util.AsyncHttpClientUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.vallenia.project.testfind.Home2Activity;

import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void opensFromMyAndLogsTheUserOut() {
        // Signing in before open is what makes the ll_user rows visible.
        server.signIn("42", "小明");
        SettingsActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_user).getVisibility());
        // Runs against the signed-in activity before logout, so the checks on the shared client
        // afterwards follow a signed-in use of it.
        AsyncHttpClientUtil.addAndroidTokenToHeader(activity);

        activity.findViewById(R.id.tv_exit_login).performClick();
        // Logout waits on the confirm dialog; nothing happens until its positive button is
        // pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.materialdialog_positive).performClick();
        StubServerRule.waitFor("the logout", activity::isFinishing);

        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        // After logout getUserInfo returns null, the same state as never signed in.
        assertNull(GlobalInfoManager.getUserInfo(activity));
        // stored fetches what an AsyncHttpClientUtil holds under "client", and the test casts it
        // to the AsyncHttpClient whose cookie store is read.
        AsyncHttpClient client = (AsyncHttpClient) StubServerRule.stored(new AsyncHttpClientUtil(), "client");
        // An empty cookie list prints as "[]", so this asserts that no cookie survived the logout.
        assertEquals("[]", ((CookieStore) client.getHttpContext().getAttribute(ClientContext.COOKIE_STORE)).getCookies().toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withNoUserTheAccountRowsAreHiddenAndTheHelpOpens() {
        // No signIn here, so the account rows must be hidden.
        SettingsActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_user).getVisibility());

        activity.findViewById(R.id.tv_feedback).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpAndFeedBackActivity.class.getName(), started.getComponent().getClassName());
        // Settings hands HelpAndFeedBackActivity the http help URL, the one
        // HelpAndFeedBackActivityTest sees loaded.
        assertEquals("http://test-mall.app.example/help", started.getStringExtra("url"));
    }

    private SettingsActivity open() {
        // An update-check answer with only versioncode is registered before the home screen is
        // built, so any update check made during start-up has an answer.
        server.server.respond("AndroidApi/other.php?m=updata", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"versioncode\":\"1\"}}");
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class).setup().get();
        // The settings icon sits on the "my" tab, so that tab is selected first.
        home.findViewById(R.id.bottombar_my).performClick();
        home.findViewById(R.id.iv_settings).performClick();
        // Settings is built from the intent the home screen started, so the test covers the real
        // route.
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }
}
