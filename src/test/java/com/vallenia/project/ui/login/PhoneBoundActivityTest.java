/*
 * Tests the screen that binds a third-party sign-in to a phone number, opened with the extras that
 * the helper below sets. One test sends a code, enters it and confirms, then reads the intent for
 * the password screen. Another makes the code request answer errorCode "2" and waits for the
 * warning dialog. The last opens the screen without a token.
 */
package com.vallenia.project.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhoneBoundActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** Started as the login screen starts it when a third-party account has no user yet. */
    private PhoneBoundActivity open(String thirdtoken) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneBoundActivity.class);
        intent.putExtra("thirdtype", "wechat");
        // The token "tok,union7" holds a comma. This screen passes it on whole, and the password
        // screen sends only the part after the comma.
        intent.putExtra("thirdtoken", thirdtoken);
        intent.putExtra("nickname", "微信名");
        intent.putExtra("portrait", "http://img.example/p.png");
        return Robolectric.buildActivity(PhoneBoundActivity.class, intent).setup().get();
    }

    @Test
    public void checkedCodeOpensPasswordScreenForBinding() {
        PhoneBoundActivity activity = open("tok,union7");
        ((EditText) activity.findViewById(R.id.et_phone)).setText("13912345678");
        activity.findViewById(R.id.tb).performClick();
        StubServerRule.waitFor("the code sent", () -> "已发送验证码，请稍候".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) activity.findViewById(R.id.et_code)).setText("654321");
        activity.findViewById(R.id.btn_sure).performClick();
        // Waits with peekNextStartedActivity, which leaves the intent queued so that
        // getNextStartedActivity can still read it below.
        StubServerRule.waitFor("the next screen", () -> shadowOf(activity).peekNextStartedActivity() != null);

        // Both the code-sending request and the code-checking request must have been made.
        server.awaitRequest("AndroidApi/thirdparty.php?m=thirdparty_code");
        server.awaitRequest("AndroidApi/thirdparty.php?m=thirdparty_iscode");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetPasswordActivity.class.getName(), next.getComponent().getClassName());
        // The flag sends the password screen down its binding path, which posts to
        // thirdparty_basics instead of registering.
        assertTrue(next.getBooleanExtra("isform_phonebound", false));
        assertEquals("tok,union7", next.getStringExtra("thirdtoken"));
        assertEquals("13912345678", next.getStringExtra("phone"));
    }

    @Test
    public void phoneThatHasAnAccountGetsTheWarning() {
        // An errorCode of "2" on the code request must bring up a dialog naming an existing
        // account.
        server.server.respond("AndroidApi/thirdparty.php?m=thirdparty_code",
                "{\"errorCode\":\"2\",\"errorMsg\":\"已注册\",\"data\":{}}");
        PhoneBoundActivity activity = open("tok,union7");
        ((EditText) activity.findViewById(R.id.et_phone)).setText("13912345678");
        activity.findViewById(R.id.tb).performClick();
        Dialog dialog = StubServerRule.awaitDialog("您的手机账号已存在");

        assertTrue(dialog.isShowing());
        assertTrue(StartApp.visibleTexts(dialog.getWindow().getDecorView()).contains("您的手机账号已存在"));
    }

    @Test
    public void withoutTheThirdPartyTokenTheScreenCloses() {
        // A null token makes the screen finish during setup.
        assertTrue(open(null).isFinishing());
    }
}
