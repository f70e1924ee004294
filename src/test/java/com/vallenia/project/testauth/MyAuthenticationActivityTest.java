/*
 * Robolectric tests for the certification chooser screen, plus static helpers that the personal
 * and business form tests reuse. Most tests reach the screen through fromChatPrompt(), which taps
 * chat on an uncertified user's page, follows two dialogs and starts the screen from the intent
 * the page started. Tapping the personal or business entry asks for prices with type "0" or "1",
 * and the price sheet that follows is found by awaitPrices() through its original-price text. From
 * the sheet a test orders Alipay or WeChat payment. wechatAnswers() feeds a pay result through
 * WXPayEntryActivity and runs the main looper, and assertCertified() checks what the screen hands
 * back.
 */
package com.vallenia.project.testauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.testuser.UserDetailActivityTest;
import com.vallenia.project.wxapi.WXPayEntryActivity;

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

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyAuthenticationActivityTest {

    /**
     * Price answer shared by all three certification test classes. The sheet shows
     * yearDiscountaPrice as "¥ 480", halfDiscountaPrice as "¥ 300", yearPrice as "原价600" and
     * yearDiscount 8 as "8折"; awaitPrices() depends on the yearPrice text.
     */
    static final String PRICES = "{\"authCost\":{\"yearPrice\":\"600\",\"yearDiscount\":8,\"yearDiscountaPrice\":480,"
            + "\"halfPrice\":300,\"halfDiscount\":0,\"halfDiscountaPrice\":300}}";

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void theChatPromptOpensItAndAPersonalCertificationShowsItsPrices() {
        // The chooser asks a different price path from the two form screens, so this answer is
        // registered under shop/member.
        server.server.respond("shop/member/authBalance.html", PRICES);
        MyAuthenticationActivity auth = fromChatPrompt();

        auth.findViewById(R.id.iv_personal).performClick();
        Dialog prices = awaitPrices();
        StubServer.Request request = server.request("shop/member/authBalance.html");
        // Tapping the personal entry asks for prices with type "0".
        assertEquals("0", request.param("type"));
        List<String> texts = StartApp.visibleTexts(prices.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("¥ 480") && texts.contains("原价600") && texts.contains("8折")
                && texts.contains("¥ 300"));
    }

    @Test
    public void alipayAnswersUnpaidAndTheScreenSaysSo() {
        server.server.respond("shop/member/authBalance.html", PRICES);
        // The order answer is registered so the request succeeds; the test then expects the pay
        // step to report unpaid and the screen to stay open.
        server.server.respond("mall/member/aliPayment.html", "{\"errorCode\":\"000000\",\"errorMsg\":\"\",\"body\":\"app_id=1\"}");
        MyAuthenticationActivity auth = fromChatPrompt();
        auth.findViewById(R.id.iv_mechanism).performClick();
        Dialog prices = awaitPrices();
        // Tapping iv_un_bg changes the duration, so the order goes out with time "0" in place of
        // the default "1".
        prices.findViewById(R.id.iv_un_bg).performClick();
        prices.findViewById(R.id.iv_sure).performClick();

        // The result dialog is recognised as any latest dialog other than the price sheet.
        StubServerRule.waitFor("the pay result", () -> ShadowDialog.getLatestDialog() != prices);
        Dialog result = ShadowDialog.getLatestDialog();
        StubServer.Request pay = server.request("mall/member/aliPayment.html");
        assertEquals("1", pay.param("type"));
        assertEquals("0", pay.param("time"));
        assertTrue(StartApp.visibleTexts(result.getWindow().getDecorView()).contains("支付失败"));
        result.dismiss();
        // The toast is awaited after dismissing the result dialog, and the screen must still be
        // running afterwards.
        StubServerRule.waitFor("the unpaid toast", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(auth.isFinishing());
    }

    @Test
    public void noPricesAreAskedWithoutALoginAndAnAnswerWithoutPricesSaysSo() {
        // No one is signed in, so tapping the personal entry must send no price request.
        MyAuthenticationActivity guest = Robolectric.buildActivity(MyAuthenticationActivity.class).setup().get();
        guest.findViewById(R.id.iv_personal).performClick();
        // Gives a request that should not exist time to arrive before the emptiness check.
        StubServerRule.settle(500);
        assertTrue(server.requests("shop/member/authBalance.html").isEmpty());

        server.signIn("10042", "小明");
        MyAuthenticationActivity auth = Robolectric.buildActivity(MyAuthenticationActivity.class).setup().get();
        // Records the latest dialog before the tap. With no price answer registered, the reply has
        // no prices: the screen must show only the toast and open no dialog, which the final
        // equality proves.
        Dialog before = ShadowDialog.getLatestDialog();
        auth.findViewById(R.id.iv_personal).performClick();
        StubServerRule.waitFor("the answer without prices",
                () -> "没有获取到内容...".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("没有获取到内容...", ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void wechatPayIsOrderedAndTheReceiverClosesTheScreenOnlyOnAPaidAnswer() {
        server.server.respond("shop/member/authBalance.html", PRICES);
        MyAuthenticationActivity auth = fromChatPrompt();
        auth.findViewById(R.id.iv_personal).performClick();
        Dialog prices = awaitPrices();
        prices.findViewById(R.id.rb_weipay).performClick();
        prices.findViewById(R.id.iv_sure).performClick();
        // awaitRequest, because the payment order goes out asynchronously after the confirm tap.
        StubServer.Request pay = server.awaitRequest("mall/member/wxPayment.html");
        assertEquals("0", pay.param("type"));
        assertEquals("1", pay.param("time"));

        // errCode -1 must not finish the screen; errCode 0 must finish it with auth false.
        wechatAnswers(-1);
        assertFalse(auth.isFinishing());
        wechatAnswers(0);
        assertCertified(auth, false);
    }

    /**
     * WeChat hands its pay result to the app's entry screen (as WXPayEntryActivityTest does), whose
     * result dialog, once confirmed, broadcasts it to the certification screens.
     */
    public static void wechatAnswers(int errCode) {
        // Builds a PayResp bundle and sends it with MMessageActV2 to WXPayEntryActivity in this
        // app's package, so the response takes the same route as one from WeChat.
        Application app = RuntimeEnvironment.getApplication();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://pay";
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        // send only starts the entry screen. Building it from that started intent makes it handle
        // the response, and its result dialog is then confirmed.
        Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.materialdialog_positive).performClick();
        // the receivers get the broadcasts
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the price sheet a certification screen shows once it has the prices, and returns it. */
    static Dialog awaitPrices() {
        // Depends on the "原价600" text drawn from PRICES; changing yearPrice there means changing
        // this text.
        return StubServerRule.awaitDialog("原价600");
    }

    /** Waits until the certification screen has the prices it asked for when it opened. */
    static void awaitStoredPrices(Activity screen) {
        // Polls the screen's stored authCost value until it is non-null.
        StubServerRule.waitFor("the prices", () -> StubServerRule.stored(screen, "authCost") != null);
    }

    /**
     * A logged-in user who is not certified taps chat on an uncertified user's page: the prompt's confirm
     * and the banner's button start the certification screen for a result.
     */
    private MyAuthenticationActivity fromChatPrompt() {
        server.signIn("10042", "小明");
        // The page is opened for user 10007 while 10042 is signed in, so chat goes through the
        // certification prompt.
        UserDetailActivity user = UserDetailActivityTest.open(server, "10007");
        user.findViewById(R.id.ll_chat).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.materialdialog_positive).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_sure).performClick();
        ShadowActivity.IntentForResult started = shadowOf(user).getNextStartedActivityForResult();
        // The page starts the certification screen with request code 100.
        assertEquals(100, started.requestCode);
        // Clears requests made by the user page so later lookups see only the certification
        // screen's requests.
        server.server.clearRequests();
        return Robolectric.buildActivity(MyAuthenticationActivity.class, started.intent).setup().get();
    }

    /** The result the certification screen hands back to its caller (each screen puts its own "auth"). */
    static void assertCertified(Activity screen, boolean auth) {
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The default passed to getBooleanExtra is !auth, so a missing "auth" extra fails the
        // check instead of passing by default.
        assertEquals(auth, shadowOf(screen).getResultIntent().getBooleanExtra("auth", !auth));
    }
}
