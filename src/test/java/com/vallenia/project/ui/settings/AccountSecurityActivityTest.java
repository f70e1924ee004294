/*
 * Signs in user 42, opens the account-security screen from the settings row, and checks what it
 * shows and where its rows lead. After signIn, the user has the phone 13800000000 and no email, so
 * the email row reads "未绑定". With no email, the password row starts ModifyPasswordActivity and the
 * mailbox row starts the login package's EmailBoundActivity.
 */
package com.vallenia.project.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountSecurityActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void opensFromSettingsWithThePhoneAndLeadsToTheChanges() {
        // The phone asserted below comes from this sign-in, which is given only an id and a
        // nickname.
        server.signIn("42", "小明");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.tv_account_security).performClick();
        AccountSecurityActivity activity = Robolectric.buildActivity(AccountSecurityActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();

        assertEquals("13800000000", ((TextView) activity.findViewById(R.id.tv_cur_phone)).getText().toString());
        // With no email stored, the row shows "未绑定" instead of an address.
        assertEquals("未绑定", ((TextView) activity.findViewById(R.id.tv_cur_email)).getText().toString());
        activity.findViewById(R.id.layout_modify_password).performClick();
        // getNextStartedActivity removes the intent it returns, so the next check sees only the
        // mailbox row's intent.
        assertEquals(ModifyPasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.layout_modify_mailbox).performClick();
        // With no bound email the mailbox row opens EmailBoundActivity; ModifyEmailActivityTest
        // shows that a bound email leads to ModifyEmailActivity instead.
        assertEquals("com.vallenia.project.ui.login.EmailBoundActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
