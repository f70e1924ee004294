/*
 * Checks that the balance screen fetches the signed-in user's amount, shows it masked at first,
 * and switches between the real figure and the mask on each tap of the eye icon.
 */
package com.vallenia.project.testpersonalcenter.actvities;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoneyActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void showsTheBalanceAndHidesItOnRequest() {
        server.signIn("42", "小明");
        server.server.respond("AndroidApi/mtx_user.php?m=change", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":"
                + "{\"userid\":\"42\",\"nickname\":\"小明\",\"amount\":\"128.50\"}}");
        MoneyActivity activity = Robolectric.buildActivity(MoneyActivity.class).setup().get();
        TextView money = (TextView) activity.findViewById(R.id.tv_money);
        // The balance arrives asynchronously. Waiting for the mask, not the amount, confirms that
        // the default stays hidden after the reply; the request check below then finds the userid
        // that was sent.
        StubServerRule.waitFor("the balance, hidden", () -> "*****".equals(money.getText().toString()));

        assertEquals("42", server.request("AndroidApi/mtx_user.php?m=change").param("userid"));
        // Each click flips the display, so two clicks go from 128.50 back to *****.
        activity.findViewById(R.id.iv_visible).performClick();
        assertEquals("128.50", money.getText().toString());
        activity.findViewById(R.id.iv_visible).performClick();
        assertEquals("*****", money.getText().toString());
    }
}
