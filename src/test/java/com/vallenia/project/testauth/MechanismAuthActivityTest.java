/*
 * Robolectric tests for the business certification form. Each test registers the saved-form and
 * price answers, signs in and opens the screen through open(), which waits until both answers have
 * reached the screen. submit() taps submit and waits for the price sheet, so a test can go on to
 * pay. The validation test checks that one bad field gives its toast and no add request. The
 * payment test drives WeChat pay through helpers shared with MyAuthenticationActivityTest, which
 * also supplies the PRICES answer.
 */
package com.vallenia.project.testauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MechanismAuthActivityTest {

    /**
     * Saved-form answer with errorCode "0". Its license_name and introduce values are what the
     * form fields are checked against, and its license_number and license_images must come back
     * unchanged in the add request on submit.
     */
    private static final String SAVED = "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"name\":\"王小明\","
            + "\"telephone\":\"13800000000\",\"mailbox\":\"ming@mail.example\",\"license_name\":\"画室甲\","
            + "\"license_number\":\"91110000\",\"license_images\":\"http://img.example/license.png\",\"introduce\":\"教油画\"}}";

    /**
     * Fresh stub server per test; open() registers its answers before building the screen, because
     * the screen asks for them during setup().
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void theSavedFormIsShownAndItsSubmitLeadsToThePrices() {
        MechanismAuthActivity auth = open();
        // The content request carries the user id signed in by open(), and this screen's price
        // request uses type "1" where the personal form uses "0".
        assertEquals("10042", server.request("AndroidApi/user.php?m=authen_enterprise_content").param("userid"));
        assertEquals("1", server.request("member/authBalance.html").param("type"));
        assertEquals("画室甲", ((EditText) auth.findViewById(R.id.et_license_name)).getText().toString());
        assertEquals("教油画", ((EditText) auth.findViewById(R.id.et_introduce)).getText().toString());

        // Submitting sends the add request and shows the price sheet; nothing was typed, so the
        // add values come straight from SAVED.
        Dialog prices = submit(auth);
        StubServer.Request add = server.request("AndroidApi/user.php?m=authen_enterprise_add");
        assertEquals("91110000", add.param("license_number"));
        assertEquals("http://img.example/license.png", add.param("license_images"));
        // "原价600" is built from yearPrice "600" in PRICES.
        assertTrue(StartApp.visibleTexts(prices.getWindow().getDecorView()).contains("原价600"));
    }

    @Test
    public void anEmptyOrMalformedFieldIsNamedAndNothingIsSent() {
        MechanismAuthActivity auth = open();
        ((EditText) auth.findViewById(R.id.et_introduce)).setText("");
        // Only the introduce field is empty, so submit must stop on that field and name it in the
        // toast.
        auth.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入介绍内容", ShadowToast.getTextOfLatestToast());

        ((EditText) auth.findViewById(R.id.et_introduce)).setText("教油画");
        ((EditText) auth.findViewById(R.id.et_telephone)).setText("23800000000");
        auth.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入正确的电话号码", ShadowToast.getTextOfLatestToast());
        // Gives any request the clicks might have started time to reach the stub before checking
        // that none did; without it the null check could pass only because a request had not
        // arrived yet.
        StubServerRule.settle(500);
        assertNull(server.request("AndroidApi/user.php?m=authen_enterprise_add"));
    }

    @Test
    public void theLicencePictureComesFromTheAlbumOnceReadingIsAllowed() {
        MechanismAuthActivity auth = open();
        // Granting read access first lets the album choice go straight to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        auth.findViewById(R.id.tv_select_images).performClick();
        // The image button opens a chooser dialog, and its album entry is what starts the pick.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(auth).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // The album pick must be started with request code 2.
        assertEquals(2, pick.requestCode);
    }

    @Test
    public void theWechatPayReceiverClosesTheScreenOnlyOnAPaidAnswer() {
        MechanismAuthActivity auth = open();
        Dialog prices = submit(auth);
        // Only WeChat is chosen and no other duration is tapped, so the order goes out with the
        // sheet's default time "1"; the Alipay test taps iv_un_bg and gets "0".
        prices.findViewById(R.id.rb_weipay).performClick();
        prices.findViewById(R.id.iv_sure).performClick();
        StubServer.Request pay = server.awaitRequest("mall/member/wxPayment.html");
        assertEquals("1", pay.param("type"));
        assertEquals("1", pay.param("time"));

        // A failed answer (errCode -1) must leave the screen running; only the errCode 0 answer
        // below finishes it.
        MyAuthenticationActivityTest.wechatAnswers(-1);
        assertFalse(auth.isFinishing());
        MyAuthenticationActivityTest.wechatAnswers(0);
        // This screen hands back auth false on a paid answer, where the personal form hands back
        // true.
        MyAuthenticationActivityTest.assertCertified(auth, false);
    }

    /** Nothing in the app starts this screen: it is opened as declared, behind a login. */
    private MechanismAuthActivity open() {
        server.server.respond("AndroidApi/user.php?m=authen_enterprise_content", SAVED);
        server.server.respond("member/authBalance.html", MyAuthenticationActivityTest.PRICES);
        server.signIn("10042", "小明");
        MechanismAuthActivity auth = Robolectric.buildActivity(MechanismAuthActivity.class).setup().get();
        // Waits on the introduce field, not on the request, because the form is filled only after
        // the answer has been handled.
        StubServerRule.waitFor("the saved form",
                () -> "教油画".equals(((EditText) auth.findViewById(R.id.et_introduce)).getText().toString()));
        // The prices come on their own request; submit() relies on them being stored before the
        // sheet can show.
        MyAuthenticationActivityTest.awaitStoredPrices(auth);
        return auth;
    }

    private Dialog submit(MechanismAuthActivity auth) {
        auth.findViewById(R.id.tv_submit).performClick();
        // Returns only once a dialog showing the original price is up.
        return MyAuthenticationActivityTest.awaitPrices();
    }
}
