/*
 * Robolectric tests for the personal certification form, following the business form tests. open()
 * registers the saved-form and price answers, signs in, builds the screen and waits until the name
 * is filled and the prices are stored. submit() taps submit and waits for the price sheet. The
 * saved answer fills the name and card fields, and submit sends them back with a card type and the
 * saved image and mailbox. Validation is checked field by field with no add request afterwards,
 * and a paid WeChat answer finishes the screen with auth true.
 */
package com.vallenia.project.testauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PersonalAuthActivityTest {

    /**
     * The card value here passes validation. The validation test changes only its last character
     * to "1", which must be rejected, so the check looks at more than the length and the digits.
     */
    private static final String SAVED = "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"name\":\"王小明\","
            + "\"card\":\"11010519491231002X\",\"images\":\"http://img.example/card.png\",\"telephone\":\"13800000000\","
            + "\"mailbox\":\"ming@mail.example\"}}";

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void theSavedFormIsShownAndItsSubmitLeadsToThePrices() {
        PersonalAuthActivity auth = open(SAVED);
        // This screen uses mtx_user.php for its saved form and asks prices with type "0".
        assertEquals("10042", server.request("AndroidApi/mtx_user.php?m=authen_detail_content").param("userid"));
        assertEquals("0", server.request("mall/member/authBalance.html").param("type"));
        assertEquals("王小明", ((EditText) auth.findViewById(R.id.et_name)).getText().toString());
        // The card field is read as a TextView, so the test does not depend on it being editable.
        assertEquals("11010519491231002X", ((TextView) auth.findViewById(R.id.et_card)).getText().toString());

        Dialog prices = submit(auth);
        StubServer.Request add = server.request("AndroidApi/mtx_user.php?m=authen_detail_add");
        // card_type is not in SAVED, so the screen itself must supply this value.
        assertEquals("身份证", add.param("card_type"));
        assertEquals("http://img.example/card.png", add.param("images"));
        assertEquals("ming@mail.example", add.param("mailbox"));
        // "¥ 480" is yearDiscountaPrice from PRICES.
        assertTrue(StartApp.visibleTexts(prices.getWindow().getDecorView()).contains("¥ 480"));
    }

    @Test
    public void anEmptyOrMalformedFieldIsNamedAndNothingIsSent() {
        PersonalAuthActivity auth = open(SAVED);
        ((EditText) auth.findViewById(R.id.et_name)).setText("");
        // With the name cleared, the name check must come first and name that field.
        auth.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());

        ((EditText) auth.findViewById(R.id.et_name)).setText("王小明");
        ((TextView) auth.findViewById(R.id.et_card)).setText("110105194912310021");
        // The name is restored and only the card's last character is changed, so the card check
        // alone must fail.
        auth.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());

        ((TextView) auth.findViewById(R.id.et_card)).setText("11010519491231002X");
        ((EditText) auth.findViewById(R.id.et_mailbox)).setText("ming@");
        // "ming@" has no domain, so with name and card valid the mailbox check must fail last.
        auth.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入正确的邮箱号", ShadowToast.getTextOfLatestToast());
        // Lets any stray request arrive before confirming no add request was sent after the three
        // failed submits.
        StubServerRule.settle(500);
        assertNull(server.request("AndroidApi/mtx_user.php?m=authen_detail_add"));
    }

    @Test
    public void theWechatPayReceiverClosesTheScreenOnlyOnAPaidAnswer() {
        PersonalAuthActivity auth = open(SAVED);
        Dialog prices = submit(auth);
        prices.findViewById(R.id.rb_weipay).performClick();
        prices.findViewById(R.id.iv_sure).performClick();
        StubServer.Request pay = server.awaitRequest("mall/member/wxPayment.html");
        // Personal type "0"; time "1" because no other duration was tapped.
        assertEquals("0", pay.param("type"));
        assertEquals("1", pay.param("time"));

        MyAuthenticationActivityTest.wechatAnswers(-1);
        assertFalse(auth.isFinishing());
        MyAuthenticationActivityTest.wechatAnswers(0);
        // Unlike the business form, this screen hands back auth true on errCode 0.
        MyAuthenticationActivityTest.assertCertified(auth, true);
    }

    /** Nothing in the app starts this screen: it is opened as declared, behind a login. */
    private PersonalAuthActivity open(String saved) {
        // The saved answer is a parameter, but every test here passes SAVED.
        server.server.respond("AndroidApi/mtx_user.php?m=authen_detail_content", saved);
        server.server.respond("mall/member/authBalance.html", MyAuthenticationActivityTest.PRICES);
        server.signIn("10042", "小明");
        PersonalAuthActivity auth = Robolectric.buildActivity(PersonalAuthActivity.class).setup().get();
        // Waits on the name field because it is filled only after the saved answer has been
        // handled.
        StubServerRule.waitFor("the saved form",
                () -> "王小明".equals(((EditText) auth.findViewById(R.id.et_name)).getText().toString()));
        MyAuthenticationActivityTest.awaitStoredPrices(auth);
        return auth;
    }

    private Dialog submit(PersonalAuthActivity auth) {
        auth.findViewById(R.id.tv_submit).performClick();
        return MyAuthenticationActivityTest.awaitPrices();
    }
}
