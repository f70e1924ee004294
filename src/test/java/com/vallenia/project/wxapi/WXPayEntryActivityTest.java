/*
 * Delivers WeChat pay results to WXPayEntryActivity the way WeChat's SDK hands them over, then
 * checks how the order screens already open react. A failure shows WeChat's reason in a dialog,
 * and confirming it finishes the entry screen and has the ensure screen open the order list
 * flagged as failed. Success shows a dialog whose confirm finishes the ensure screen and runs
 * refresh() in the order detail page. Cancelling only shows a toast. Each test first builds the
 * screens that must react and only then calls payResult.
 */
package com.vallenia.project.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.ui.shop.OrderDetailActivity;
import com.vallenia.project.ui.shop.OrderInfoEnsureActivity;
import com.vallenia.project.ui.shop.OrderListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void failedPayShowsWechatsReasonAndClosingItSendsTheOrderToTheFailedList() {
        // The ensure screen must exist before the result arrives, because the order list is
        // started from it; that is why its shadow, not the entry's, holds the started intent.
        OrderInfoEnsureActivity ensure = Robolectric.buildActivity(OrderInfoEnsureActivity.class,
                new Intent().putExtra("url", "http://test-mall.example/order/ensure?id=5")).setup().get();
        // The error text is shown after a fixed prefix, so reason "签名错误" becomes "支付失败:签名错误" in
        // the dialog.
        WXPayEntryActivity entry = payResult(-1, "签名错误");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(StartApp.visibleTexts(dialog.getWindow().getDecorView()).contains("支付失败:签名错误"));
        dialog.findViewById(R.id.materialdialog_positive).performClick();
        // Runs whatever the click left queued on the main looper, so that the finish and the
        // started screen have happened before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(entry.isFinishing());
        Intent orders = shadowOf(ensure).getNextStartedActivity();
        assertEquals(OrderListActivity.class.getName(), orders.getComponent().getClassName());
        // The isPayFailed extra, with false as its fallback, is what tells the list that it is
        // opened for a failed payment.
        assertTrue(orders.getBooleanExtra("isPayFailed", false));
    }

    @Test
    public void paidResultSetByTheTestClosesTheOrderAndRefreshesTheOrderDetail() {
        OrderInfoEnsureActivity ensure = Robolectric.buildActivity(OrderInfoEnsureActivity.class,
                new Intent().putExtra("url", "http://test-mall.example/order/ensure?id=5")).setup().get();
        // The detail screen is built before the result too, so that it is alive to receive the
        // refresh.
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent().putExtra("url", "http://test-mall.example/order/orderDetail?id=9")).setup().get();
        payResult(0, null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(StartApp.visibleTexts(dialog.getWindow().getDecorView()).contains("支付成功"));
        dialog.findViewById(R.id.materialdialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ensure.isFinishing());
        // The order detail page keeps its WebView as the first child of the fl_wv frame; the last
        // URL it loaded shows the JavaScript call made on it.
        android.widget.FrameLayout page = (android.widget.FrameLayout) detail.findViewById(R.id.fl_wv);
        assertEquals("javascript:refresh()", shadowOf((android.webkit.WebView) page.getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void cancelledPayOnlySaysSoAndTellsNoScreen() {
        OrderInfoEnsureActivity ensure = Robolectric.buildActivity(OrderInfoEnsureActivity.class,
                new Intent().putExtra("url", "http://test-mall.example/order/ensure?id=5")).setup().get();
        WXPayEntryActivity entry = payResult(-2, null);

        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        // Robolectric resets its dialog record between tests, so a null here means cancelling
        // showed no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(entry.isFinishing());
        // Neither a list nor any other screen is started from the ensure screen when the user
        // cancels.
        assertNull(shadowOf(ensure).getNextStartedActivity());
    }

    /** WeChat hands the pay result to the app's entry screen as its SDK does; the test picks the result. */
    private static WXPayEntryActivity payResult(int errCode, String errStr) {
        // Builds the result as WeChat would send it and lets the entry screen read it in its own
        // start-up, rather than calling its handler directly.
        Application app = RuntimeEnvironment.getApplication();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.errStr = errStr;
        Bundle bundle = new Bundle();
        // Writes the response fields into the bundle in the SDK's own format, which the entry
        // screen's handling reads back.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://pay";
        args.bundle = bundle;
        // Sending starts the named target activity; under Robolectric it is only recorded, so the
        // intent is taken from the application's queue of started activities.
        MMessageActV2.send(app, args);
        Intent fromWechat = shadowOf(app).getNextStartedActivity();
        // setup() runs create, start and resume, so the result has already been handled when the
        // activity is returned.
        return Robolectric.buildActivity(WXPayEntryActivity.class, fromWechat).setup().get();
    }
}
