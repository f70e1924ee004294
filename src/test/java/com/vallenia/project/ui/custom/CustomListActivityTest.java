/*
 * Drives the custom-order screens under Robolectric against a stub server. Each test signs a user
 * in and reaches a list screen from the home screen's my tab. It then calls the page's androidJs
 * bridge object directly to open a detail screen, and checks the URL the WebView loaded and the
 * toolbar title. Navigation follows the started intent: open() asserts the intent names the
 * expected class, builds that screen, then clears the recorded requests, so later request checks
 * see only what the test's own actions sent. Pay flows end by reading the javascript: call that
 * the screen hands back to its page.
 */
package com.vallenia.project.ui.custom;

import static com.vallenia.project.StubServerRule.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayResp;
import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testfind.Home2Activity;
import com.vallenia.project.ui.common.ImagesPreviewActivity;
import com.vallenia.project.wxapi.WXPayEntryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.StubServer;

/**
 * The custom-order pages of the "my" tab: needs, bills, reservations and projects, each a web page whose
 * detail opens through the page's androidJs bridge. Payments answer unpaid here.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomListActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule(new File("stubs/server/data"));

    @Test
    public void needListOpensFromMyTabAndItsDetailFromThePage() {
        // Signs in user 7 with iscard "0", opens the my tab and taps the need tile; open() then
        // checks that the started intent targets CustomListActivity before building it.
        CustomListActivity list = open(CustomListActivity.class, myTab("7", "0", R.id.fl_need));
        // The list loads a URL built from the signed-in user id, here 7.
        assertEquals("https://test-mall.backend.example/u/7/need", shadowOf(webView(list)).getLastLoadedUrl());
        assertEquals("需求", title(list));

        ((CustomListActivity.CustomListInterface) js(list)).RoutePush("customizeDrawInfo", "need/5");
        // The bridge call starts the detail directly; started() yields that intent, and the detail
        // loads the path need/5 under a different host than the list used.
        CustomDetailActivity detail = open(CustomDetailActivity.class, started());
        assertEquals("http://shop.example/need/5", shadowOf(webView(detail)).getLastLoadedUrl());
        assertEquals("需求详情", title(detail));

        ((CustomListActivity.CustomListInterface) js(list)).RoutePush("customizeFreeInfo", "free/3");
        // A second route name on the same bridge, customizeFreeInfo, leads to the free-draw detail
        // instead, so the route name and not the path picks the screen.
        FreeDrawDetailActivity free = open(FreeDrawDetailActivity.class, started());
        assertEquals("http://shop.example/free/3", shadowOf(webView(free)).getLastLoadedUrl());
    }

    @Test
    public void customPaymentAsksTheShopAndStaysUnpaid() {
        // Same entry as the test above: user 7, iscard "0", need tile.
        CustomListActivity list = open(CustomListActivity.class, myTab("7", "0", R.id.fl_need));
        ((CustomListActivity.CustomListInterface) js(list)).RoutePush("customizeDrawInfo", "need/5");
        CustomDetailActivity detail = open(CustomDetailActivity.class, started());
        // Even with the success code 000000 and a payment body in the shop's answer, the test
        // expects the 支付失败 dialog further down.
        server.server.respond("mall/project/aliPayment.html", "{\"errorCode\":\"000000\",\"body\":\"app_id=1&biz_content=x\"}");

        // Kept so that the wait below ends only when a new dialog, the pay result, replaces
        // whichever dialog was latest before paying.
        Dialog before = ShadowDialog.getLatestDialog();
        ((CustomDetailActivity.CustomDetailInterface) js(detail)).payAction("88", "支付宝");
        StubServerRule.waitFor("the pay result", () -> ShadowDialog.getLatestDialog() != before);

        // The project id passed to payAction, 88, reaches the shop as the projectId parameter.
        assertEquals("88", server.request("mall/project/aliPayment.html").param("projectId"));
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(StartApp.visibleTexts(result.getWindow().getDecorView()).contains("支付失败"));
        // Closing the result dialog with its positive button is what hands the outcome on to the
        // page.
        result.findViewById(R.id.materialdialog_positive).performClick();
        StubServerRule.waitFor("the pay result handed to the page", () -> shadowOf(webView(detail)).getLastLoadedUrl().startsWith("javascript:"));
        // Unpaid is handed to the page as PayOk with '0'.
        assertEquals("javascript:PayOk('0')", shadowOf(webView(detail)).getLastLoadedUrl());

        // A non-success code makes the screen show the shop's errorMsg text as a toast.
        server.server.respond("mall/project/aliPayment.html", "{\"errorCode\":\"1\",\"errorMsg\":\"项目已关闭\"}");
        ((CustomDetailActivity.CustomDetailInterface) js(detail)).payAction("88", "支付宝");
        StubServerRule.waitFor("the shop's refusal", () -> "项目已关闭".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("项目已关闭", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void billListNeedsAnArtistAndItsDetailPaysUnpaid() {
        // User 7 with iscard "0"; home() also clears started activities, so the null check below
        // sees only what the bill tap started.
        Activity home = home("7", "0");
        click(home, R.id.fl_bill);
        // With iscard "0" the bill tile shows this notice in a dialog and starts nothing.
        StubServerRule.awaitDialog("只有认证成为画师，才可以使用该功能");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(StartApp.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("只有认证成为画师，才可以使用该功能"));

        // Changing the cached user's iscard to "3" in place, without signing in again, is enough
        // for the same tap to open the bill list.
        GlobalInfoManager.getUserInfo(home).setIscard("3");
        click(home, R.id.fl_bill);
        BillListActivity list = open(BillListActivity.class, started());
        // For user 7 the bill list loads the assign list with 0; the reservation list in a test
        // below loads it with 1.
        assertEquals("https://test-mall.backend.example/u/7/assign/0", shadowOf(webView(list)).getLastLoadedUrl());

        ((BillListActivity.BillListInterface) js(list)).RoutePush("customizeDrawInfo", "assign/9");
        BillDetailActivity detail = open(BillDetailActivity.class, started());
        assertEquals("http://test-mall.example/assign/9", shadowOf(webView(detail)).getLastLoadedUrl());

        // The answer carries the fields a WeChat pay request needs: appid, partnerid, prepayid,
        // package, noncestr, timestamp and sign.
        server.server.respond("mall/assign/wxPayment.html", "{\"errorCode\":\"000000\",\"body\":{\"appid\":\"wx1\","
                + "\"partnerid\":\"p\",\"prepayid\":\"pp\",\"package\":\"Sign=WXPay\",\"noncestr\":\"n\","
                + "\"timestamp\":\"1\",\"sign\":\"s\"}}");
        ((BillDetailActivity.BillDetailInterface) js(detail)).payAction("9", "微信");
        // Waits for the pay request itself; its assignId must be the id given to payAction, 9.
        StubServer.Request request = server.awaitRequest("mall/assign/wxPayment.html");
        // the answer goes to WeChat, which is not installed: the page stays as it was
        StubServerRule.settle(500);
        assertEquals("9", request.param("assignId"));
        assertEquals("http://test-mall.example/assign/9", shadowOf(webView(detail)).getLastLoadedUrl());

        // A WeChat result with errCode -1 is delivered through the entry activity and reaches this
        // bill screen as PayOk('0').
        weChatAnswers(-1, detail);
        assertEquals("javascript:PayOk('0')", shadowOf(webView(detail)).getLastLoadedUrl());
    }

    @Test
    public void reservationListOpensItsDetailWhichShowsPhotos() {
        // User 7 with iscard "3" taps the reservation tile on the my tab.
        ReservationListActivity list = open(ReservationListActivity.class, myTab("7", "3", R.id.fl_reservation));
        assertEquals("https://test-mall.backend.example/u/7/assign/1", shadowOf(webView(list)).getLastLoadedUrl());

        ((ReservationListActivity.ReservationListInterface) js(list)).RoutePush("customizeDrawInfo", "assign/4");
        ReservationDetailActivity detail = open(ReservationDetailActivity.class, started());
        assertEquals("http://test-mall.example/assign/4", shadowOf(webView(detail)).getLastLoadedUrl());

        ((ReservationDetailActivity.ReservationDetailInterface) js(detail)).imgListShow("[\"http://a/1.png\",\"http://a/2.png\"]", "1");
        // The photo bridge call starts the preview; the JSON array gives two photos, and "1" gives
        // the start index.
        Intent photos = started();
        assertEquals(ImagesPreviewActivity.class.getName(), photos.getComponent().getClassName());
        // Each photo URL gets a quality-processing query appended; here it is checked on the
        // second photo.
        assertEquals("http://a/2.png?x-oss-process=image/quality,q_80", photos.getStringArrayExtra("photos")[1]);
        // The index string "1" arrives as the int extra originalIndex 1; the default 0 in
        // getIntExtra would show if the extra were missing.
        assertEquals(1, photos.getIntExtra("originalIndex", 0));
    }

    @Test
    public void projectListTitleFollowsTheUserAndItsDetailAnswersThePayResult() {
        // The trade list is reached from the tv_custom item rather than a tile; user 7 with iscard
        // "0" sees the title 我的交易.
        ProjectListActivity list = open(ProjectListActivity.class, myTab("7", "0", R.id.tv_custom));
        assertEquals("https://test-mall.backend.example/u/7/project", shadowOf(webView(list)).getLastLoadedUrl());
        assertEquals("我的交易", title(list));

        ((ProjectListActivity.ProjectListInterface) js(list)).RoutePush("customizeProjectInfo", "project/2");
        ProjectDetailActivity detail = open(ProjectDetailActivity.class, started());
        assertEquals("http://test-mall.example/project/2", shadowOf(webView(detail)).getLastLoadedUrl());
        assertEquals("交易详情", title(detail));

        // The project detail also answers a WeChat result: errCode -1 becomes PayOk('0') on its
        // page.
        weChatAnswers(-1, detail);
        assertEquals("javascript:PayOk('0')", shadowOf(webView(detail)).getLastLoadedUrl());
    }

    @Test
    public void pagesWithoutUrlClose() {
        // All fifteen screens listed are in this package; each is built below with an empty
        // intent.
        Class<?>[] pages = {CustomListActivity.class, CustomDetailActivity.class, BillListActivity.class,
                BillDetailActivity.class, ReservationListActivity.class, ReservationDetailActivity.class,
                ProjectListActivity.class, ProjectDetailActivity.class, DrawerListActivity.class, DrawerDetailActivity.class,
                WantDrawActivity.class, FreeDrawListActivity.class, FreeDrawApplyActivity.class,
                FreeDrawDetailActivity.class, GotoDrawActivity.class};
        for (Class<?> page : pages) {
            // An empty Intent carries no URL extra; asSubclass narrows the Class<?> so that
            // buildActivity accepts it, and setup() runs the full start-up cycle.
            Activity screen = Robolectric.buildActivity(page.asSubclass(Activity.class), new Intent()).setup().get();
            // The simple name is the assertion message, so a failure names the screen that stayed
            // open.
            assertTrue(page.getSimpleName(), screen.isFinishing());
        }
    }

    /** WeChat's pay result reaches WXPayEntryActivity, whose dialog broadcasts it to the pay screens when closed. */
    private static void weChatAnswers(int errCode, Activity payScreen) {
        // Built with no intent; only onResp is exercised here.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        entry.onResp(resp);
        // Tapping the positive button of the dialog that onResp just showed is what passes the
        // result on.
        ShadowDialog.getLatestDialog().findViewById(R.id.materialdialog_positive).performClick();
        // payScreen must be the screen whose page should receive the result; the wait ends on the
        // first javascript: URL it loads.
        StubServerRule.waitFor("the pay result handed to the page",
                () -> shadowOf(webView(payScreen)).getLastLoadedUrl().startsWith("javascript:"));
    }

    private Home2Activity home(String userid, String iscard) {
        // Signs the user in on the stub server, with the nickname 小画 and the given iscard, before
        // any screen is built, so the home screen starts as that user.
        server.signIn(userid, "小画", iscard);
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class).setup().get();
        // Switches to the my tab; the wait below needs the bill tile to be shown, not just present
        // in the view tree.
        home.findViewById(R.id.bottombar_my).performClick();
        StubServerRule.waitFor("the my tab", () -> home.findViewById(R.id.fl_bill) != null && home.findViewById(R.id.fl_bill).isShown());
        // Forgets the intents and requests the home screen made on its own, so started() and
        // server.request see only what the next tap causes.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        server.server.clearRequests();
        return home;
    }

    /**
     * Taps a my-tab item for the given user and returns the intent it started, ready for open().
     */
    private Intent myTab(String userid, String iscard, int item) {
        click(home(userid, iscard), item);
        return started();
    }

    private static void click(Activity home, int id) {
        home.findViewById(id).performClick();
    }

    /**
     * Checking the intent's class before building fails with the two class names, rather than with
     * a cast error or a wrong screen.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        // Drops the requests made while the screen started, so later request checks concern only
        // the test's actions.
        server.server.clearRequests();
        return screen;
    }

    static WebView webView(Activity screen) {
        // Takes the first child of the fl_wv frame as the WebView; the cast fails if it is not
        // one.
        return (WebView) ((FrameLayout) screen.findViewById(R.id.fl_wv)).getChildAt(0);
    }

    static Object js(Activity screen) {
        // The shadow records each object added with addJavascriptInterface; tests cast it to the
        // screen's own interface type to call its bridge methods.
        return shadowOf(webView(screen)).getJavascriptInterface("androidJs");
    }

    static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_toolbar_title)).getText().toString();
    }
}
