/*
 * Covers the order confirmation screen, opened the way the goods detail page opens it: through its
 * bridge's preorder call with the order content and a relative page address. One check is that the
 * content reaches the page unchanged when the page asks for it, even with quotes and line breaks.
 * The others cover the payment bridge call: an Alipay answer with a body, an Alipay refusal, and
 * WeChat when WeChat is not installed. Stub responses are set before the screen opens, and dialogs
 * and toasts are waited for because the payment work finishes asynchronously.
 */
package com.vallenia.project.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderInfoEnsureActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void buyNowOnAGoodOpensTheOrderWithTheGoodsTheDetailPagePassed() {
        OrderInfoEnsureActivity ensure = open();

        // The relative "order/ensure?id=5" passed to preorder ends up under this host.
        assertEquals("http://test-mall.example/order/ensure?id=5", shadowOf(GoodDetailActivityTest.page(ensure)).getLastLoadedUrl());
        assertTrue(StartApp.visibleTexts(ensure.getWindow().getDecorView()).contains("确认订单信息"));
        // Asking for the pre-order data also makes the page run getAddress() last.
        js(ensure).getPreOrderData();
        shadowOf(Looper.getMainLooper()).idle();
        // The next test finds getPreOrderData(...) as the first script loaded; together the two
        // show that getAddress() follows it.
        assertEquals("javascript:getAddress()", shadowOf(GoodDetailActivityTest.page(ensure)).getLastLoadedUrl());
    }

    /** The page's web view, keeping each script it is given. */
    @Implements(WebView.class)
    public static class ScriptWebView extends ShadowWebView {
        /**
         * Static, so the test can read the list that the shadow fills. It is shared by every test
         * using this shadow, so each test clears it after opening the screen.
         */
        static final List<String> loaded = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // Records the URL first, then delegates so ShadowWebView still tracks the last loaded
            // URL.
            loaded.add(url);
            super.loadUrl(url);
        }
    }

    @Test
    @Config(shadows = ScriptWebView.class)
    public void preOrderDataWithAQuoteAndLineBreaksReachesThePageAsPassed() throws Exception {
        // The content is JSON text containing an apostrophe and newlines, both of which would
        // break a script written into a javascript: URL without escaping.
        String content = "{\n  \"goods\": [{\"id\": \"5\", \"name\": \"Van Gogh's Sunflowers\"}]\n}";
        OrderInfoEnsureActivity ensure = open(content);
        // Cleared after open() so that scripts loaded during startup are not counted and index 0
        // is the script from getPreOrderData.
        ScriptWebView.loaded.clear();

        js(ensure).getPreOrderData();
        shadowOf(Looper.getMainLooper()).idle();

        String script = ScriptWebView.loaded.get(0);
        assertTrue(script, script.startsWith("javascript:getPreOrderData(") && script.endsWith(")"));
        // Cuts off "javascript:getPreOrderData(" and the final ")" to leave the raw argument text.
        String argument = script.substring("javascript:getPreOrderData(".length(), script.length() - 1);
        // Wrapping the argument in brackets and parsing it as a JSON array decodes it the way a
        // string literal is read. getString(0) must return content exactly, so for example the
        // newline has to travel as \n and come back as a real line break.
        assertEquals(content, new JSONArray("[" + argument + "]").getString(0));
    }

    @Test
    public void alipayAnswersUnpaidAndClosingTheResultOpensTheOrdersAsFailed() {
        // errorCode "000000" with an order body is the answer that lets payment proceed; the
        // result then comes back unpaid, and the screen shows the dialog waited for below.
        server.server.respond("mall/order/aliPayment.html", "{\"errorCode\":\"000000\",\"errorMsg\":\"\",\"body\":\"app_id=1&biz_content=x\"}");
        OrderInfoEnsureActivity ensure = open();

        js(ensure).payAction("9", "支付宝");
        Dialog result = StubServerRule.awaitDialog("支付失败");

        // The orderId sent to the server is payAction's first argument.
        assertEquals("9", server.request("mall/order/aliPayment.html").param("orderId"));
        assertTrue(StartApp.visibleTexts(result.getWindow().getDecorView()).contains("支付失败"));
        // Pressing the dialog's positive button leads to the order list, with isPayFailed set to
        // true.
        result.findViewById(R.id.materialdialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent orders = shadowOf(ensure).getNextStartedActivity();
        assertEquals(OrderListActivity.class.getName(), orders.getComponent().getClassName());
        assertTrue(orders.getBooleanExtra("isPayFailed", false));
    }

    @Test
    public void refusedAlipayOrderShowsTheServerMessage() {
        // Any other errorCode: the server's errorMsg becomes a toast.
        server.server.respond("mall/order/aliPayment.html", "{\"errorCode\":\"100001\",\"errorMsg\":\"订单已关闭\"}");
        OrderInfoEnsureActivity ensure = open();

        js(ensure).payAction("9", "支付宝");
        StubServerRule.waitFor("the server's message", () -> "订单已关闭".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("订单已关闭", ShadowToast.getTextOfLatestToast());
        // No dialog appears at all, so a refused order never reaches the payment result.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void wechatPayWithoutWechatInstalledSaysSoAndAsksNothing() {
        OrderInfoEnsureActivity ensure = open();

        // The second argument chooses the payment method by its label.
        js(ensure).payAction("9", "微信");
        StubServerRule.waitFor("the missing wechat", () -> "未安装微信".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        // No WeChat payment request is recorded, so the installed check comes before any server
        // call.
        assertNull(server.request("mall/order/wxPayment.html"));
    }

    /** Opened as the good's page opens it when the page asks to buy ("preorder"). */
    private OrderInfoEnsureActivity open() {
        // The default content, for tests that do not inspect it.
        return open("goods=5");
    }

    private OrderInfoEnsureActivity open(String content) {
        // Starts from the detail screen and calls its bridge, so the order screen gets the same
        // intent extras a real buy action produces.
        GoodDetailActivity detail = Robolectric.buildActivity(GoodDetailActivity.class,
                new Intent().putExtra("url", "http://test-mall.shop.example/mall/detail?id=5")).setup().get();
        ((GoodDetailActivity.GoodDetailInterface) shadowOf(GoodDetailActivityTest.page(detail)).getJavascriptInterface("androidJs"))
                .preorder(content, "order/ensure?id=5");
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the intent the detail screen started carries the content and url extras on
        // to the order screen.
        Intent intent = shadowOf(detail).getNextStartedActivity();
        return Robolectric.buildActivity(OrderInfoEnsureActivity.class, intent).setup().get();
    }

    /**
     * The order screen's own bridge, found under the same "androidJs" name.
     */
    private static OrderInfoEnsureActivity.OrderInfoEnsureInterface js(OrderInfoEnsureActivity ensure) {
        return (OrderInfoEnsureActivity.OrderInfoEnsureInterface) shadowOf(GoodDetailActivityTest.page(ensure)).getJavascriptInterface("androidJs");
    }
}
