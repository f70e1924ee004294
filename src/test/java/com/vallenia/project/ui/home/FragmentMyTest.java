/*
 * Covers the my tab of Home2Activity for a guest and for a signed-in user. openTab registers the
 * update check reply, starts the screen, taps the tab and waits until its fragment is shown. The
 * tests check the guest's login prompt and its link to login, the refresh of the user's profile
 * from user.php?m=change, and the dialog that stands between an unauthenticated user and the bills
 * screen.
 */
package com.vallenia.project.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testfind.Home2Activity;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.ui.my.MyAuthActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FragmentMyTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The "my" tab of the main screen. */
    private Home2Activity openTab() {
        // Home2Activity asks for updata at start, so the reply is in place before the activity is
        // built.
        server.server.respond("AndroidApi/other.php?m=updata", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"versioncode\":\"1\"}}");
        Home2Activity activity = Robolectric.buildActivity(Home2Activity.class).setup().get();
        activity.findViewById(R.id.bottombar_my).performClick();
        // The tab switch may not take effect at once, so the test waits until the fragment's view
        // is actually shown.
        StubServerRule.waitFor("the my tab", () -> activity.findViewById(R.id.fragment_my).isShown());
        return activity;
    }

    /**
     * The id must name a TextView; any other kind of view makes the cast throw.
     */
    private static String text(Home2Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aGuestIsAskedToLogInAndTheHeadOpensLogin() {
        Home2Activity activity = openTab();
        // For a guest, the name line shows the login or register prompt.
        assertEquals("登录/注册", text(activity, R.id.tv_username_or_hint));

        activity.findViewById(R.id.iv_userhead).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingTheNameRefreshesTheUserFromTheServer() {
        // Signing in before openTab means the tab starts from the stored nickname 小明, before any
        // refresh from the server.
        server.signIn("42", "小明");
        // The refresh reply maps follow, follow_fans and point to the attention, fans and points
        // counters; respondents is sent but not checked here.
        server.server.respond("AndroidApi/user.php?m=change", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{"
                + "\"userid\":\"42\",\"nickname\":\"小明画室\",\"follow\":\"12\",\"follow_fans\":\"30\","
                + "\"respondents\":\"5\",\"point\":\"8\",\"groups\":[]}}");
        Home2Activity activity = openTab();
        assertEquals("小明", text(activity, R.id.tv_username_or_hint));

        activity.findViewById(R.id.ll_username_or_hint).performClick();
        // The toast is the sign that the reply has been applied, so the field checks wait for it.
        StubServerRule.waitFor("the refreshed user", () -> "已更新用户信息~".equals(ShadowToast.getTextOfLatestToast()));

        // The refresh request identifies the signed-in user by the userid given to signIn.
        assertEquals("42", server.request("AndroidApi/user.php?m=change").param("userid"));
        assertEquals("小明画室", text(activity, R.id.tv_username_or_hint));
        assertEquals("12", text(activity, R.id.tv_attention_num));
        assertEquals("30", text(activity, R.id.tv_fans_num));
        assertEquals("8", text(activity, R.id.tv_point));
        assertEquals("已更新用户信息~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void billsNeedAnAuthenticatedPainter() {
        server.signIn("42", "小明");
        Home2Activity activity = openTab();
        // The user signed in here has no painter authentication, so tapping bills shows the
        // explanation dialog and does not open the bills screen.
        activity.findViewById(R.id.fl_bill).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(StartApp.visibleTexts(dialog.getWindow().getDecorView()).contains("只有认证成为画师，才可以使用该功能"));
        // The dialog's positive button leads to the authentication screen.
        dialog.findViewById(R.id.materialdialog_positive).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyAuthActivity.class.getName(), started.getComponent().getClassName());
    }
}
