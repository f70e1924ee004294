/*
 * Checks the account screen reached from the My tab of the home screen. It loads the balance from
 * the shop server, shows it with the payment account, and sends a withdrawal entered in a dialog.
 * Each test opens the screen through openWithBalance with a balance of 12.5 and then enters an
 * amount through withdraw. A valid amount reaches the server; an amount above the balance or one
 * that is not a number is refused with a toast and no request.
 */
package com.vallenia.project.ui.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testfind.Home2Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void opensFromMyShowsTheBalanceAndAsksForAWithdrawal() {
        AccountActivity activity = openWithBalance();

        assertEquals("12.5", ((TextView) activity.findViewById(R.id.tv_balance)).getText().toString());
        assertEquals("pay@example.com", ((TextView) activity.findViewById(R.id.tv_alipay_account)).getText().toString());

        // Withdrawing 5 from 12.5 sends "5.0". The balance then shows 7.5, and the pending amount
        // shows "5.0" followed by a fixed suffix.
        withdraw(activity, "5");
        // The answer arrives asynchronously, so the test polls on the pending text before it reads
        // the request and the balance.
        StubServerRule.waitFor("the withdrawal's answer", () -> "5.0处理中".equals(
                ((TextView) activity.findViewById(R.id.tv_process_balance)).getText().toString()));

        assertEquals("5.0", server.request("shop/member/member/withdrawal.html").param("balance"));
        assertEquals("7.5", ((TextView) activity.findViewById(R.id.tv_balance)).getText().toString());
        assertEquals("5.0处理中", ((TextView) activity.findViewById(R.id.tv_process_balance)).getText().toString());
    }

    @Test
    public void aWithdrawalAboveTheBalanceIsRefused() {
        AccountActivity activity = openWithBalance();

        // 50 exceeds the balance of 12.5, so the screen refuses it before any request is made.
        withdraw(activity, "50");

        assertEquals("请输入可用的金额", ShadowToast.getTextOfLatestToast());
        // The pause before the check gives a late request time to show up, so a null below means
        // none was sent.
        StubServerRule.settle(500);
        assertEquals(null, server.request("shop/member/member/withdrawal.html"));
    }

    @Test
    public void aWithdrawalThatIsNoNumberIsRefused() {
        AccountActivity activity = openWithBalance();

        // "." gets into the field as text but is no number, and it is refused just like an amount
        // above the balance.
        withdraw(activity, ".");

        assertEquals("请输入可用的金额", ShadowToast.getTextOfLatestToast());
        StubServerRule.settle(500);
        assertEquals(null, server.request("shop/member/member/withdrawal.html"));
    }

    private AccountActivity openWithBalance() {
        // The balance answer is stubbed first, before sign-in and before any screen exists, so the
        // screen's first load already gets it.
        server.server.respond("shop/member/balance.html", "{\"errorCode\":\"000000\",\"errorMsg\":\"\",\"account\":"
                + "{\"balance\":12.5,\"paymentType\":\"0\",\"paymentAccount\":\"pay@example.com\"}}");
        server.signIn("42", "小明");
        // The update endpoint is given an answer before the home screen is built.
        server.server.respond("AndroidApi/other.php?m=updata", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"versioncode\":\"1\"}}");
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class).setup().get();
        // Switches the home screen to the My tab, whose tv_account row starts the account screen.
        home.findViewById(R.id.bottombar_my).performClick();
        home.findViewById(R.id.tv_account).performClick();
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Polls until the stubbed balance shows, so every caller starts from a loaded screen.
        StubServerRule.waitFor("the balance", () -> "12.5".equals(((TextView) activity.findViewById(R.id.tv_balance)).getText().toString()));
        return activity;
    }

    private void withdraw(AccountActivity activity, String amount) {
        activity.findViewById(R.id.tv_apply).performClick();
        // The dialog is taken as the latest one shown, so the apply click must have opened it by
        // the time this runs.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_balance)).setText(amount);
        dialog.findViewById(R.id.materialdialog_positive).performClick();
    }

}
