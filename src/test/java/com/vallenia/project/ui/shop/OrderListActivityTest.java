/*
 * Exercises the orders entry on the "my" tab. Without login it hands off to the login screen. When
 * signed in it loads the orders page, and that page's route calls open order detail, logistics and
 * the single-good review screen. route calls each page's RoutePush bridge by reflection and
 * returns the intent started; the address and bill tests reuse it. The last test shows that the
 * orders screen reloads its page when a review screen hands back its result.
 */
package com.vallenia.project.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testfind.Home2Activity;
import com.vallenia.project.ui.login.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The orders, their details, goods reviews and logistics, reached from the "my" tab. */
@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule(new File("stubs/server/data"));

    @Test
    public void myOrdersWithoutLoginGoesToTheLoginScreen() {
        OrderListActivity orders = fromMyTab();

        // The orders screen is still created, but it finishes at once and starts the login screen.
        assertTrue(orders.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(orders).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedInOrdersShowTheOrdersPageAndAnOrderOpensItsDetail() {
        // Signs user "42" in on the stub server before the home screen is built, so the orders
        // screen sees a login.
        server.signIn("42", "小明");
        OrderListActivity orders = fromMyTab();
        assertEquals("http://test-mall.example/order/orders", shadowOf(GoodDetailActivityTest.page(orders)).getLastLoadedUrl());

        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                route(orders, "orderOrderDetail", "order/orderDetail?id=9")).setup().get();
        assertEquals("http://test-mall.example/order/orderDetail?id=9", shadowOf(GoodDetailActivityTest.page(detail)).getLastLoadedUrl());
        assertTrue(StartApp.visibleTexts(detail.getWindow().getDecorView()).contains("订单详情"));

        LogisticsInfoActivity track = Robolectric.buildActivity(LogisticsInfoActivity.class,
                route(detail, "orderTrack", "order/track?id=9")).setup().get();
        assertEquals("http://test-mall.example/order/track?id=9", shadowOf(GoodDetailActivityTest.page(track)).getLastLoadedUrl());
        assertTrue(StartApp.visibleTexts(track.getWindow().getDecorView()).contains("物流信息"));
    }

    @Test
    public void reviewingAGoodReturnsToTheOrdersAndReloadsThem() {
        server.signIn("42", "小明");
        OrderListActivity orders = fromMyTab();
        // The intent is kept so that the same one can be passed back through receiveResult.
        Intent review = route(orders, "OrderSingleEvaluation", "order/evaluation?id=9");
        GoodCommentStepOneActivity comment = Robolectric.buildActivity(GoodCommentStepOneActivity.class, review).setup().get();
        assertEquals("http://test-mall.example/order/evaluation?id=9", shadowOf(GoodDetailActivityTest.page(comment)).getLastLoadedUrl());
        // Blanks the orders page first, so the orders URL can only be the last loaded address
        // again if the result handler reloads it.
        GoodDetailActivityTest.page(orders).loadUrl("about:blank");

        ((GoodCommentStepOneActivity.GoodCommentInterface) shadowOf(GoodDetailActivityTest.page(comment))
                .getJavascriptInterface("androidJs")).RouteGo();
        // RouteGo's finish is posted to the main thread and runs here.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(comment.isFinishing());
        // The result code is RESULT_CANCELED, so the reload does not depend on RESULT_OK.
        shadowOf(orders).receiveResult(review, Activity.RESULT_CANCELED, null);

        assertEquals("http://test-mall.example/order/orders", shadowOf(GoodDetailActivityTest.page(orders)).getLastLoadedUrl());
    }

    /**
     * Follows the user's path: the "my" tab, then its orders row, then the started intent built
     * into the real activity.
     */
    private static OrderListActivity fromMyTab() {
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class).setup().get();
        home.findViewById(R.id.bottombar_my).performClick();
        home.getSupportFragmentManager().findFragmentById(R.id.fragment_my).getView().findViewById(R.id.tv_order).performClick();
        return Robolectric.buildActivity(OrderListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** The page asks the screen to open another page (its JS interface's RoutePush); returns what it started. */
    static Intent route(Activity screen, String pageType, String url) {
        // Each screen declares its own interface class, so RoutePush(String, String) is looked up
        // by reflection instead of through a shared type.
        Object js = shadowOf(GoodDetailActivityTest.page(screen)).getJavascriptInterface("androidJs");
        try {
            js.getClass().getMethod("RoutePush", String.class, String.class).invoke(js, pageType, url);
        } catch (ReflectiveOperationException e) {
            // A missing or failing RoutePush becomes a test failure that carries the cause.
            throw new AssertionError(e);
        }
        // Runs the posted navigation; the result is null if nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(screen).getNextStartedActivity();
    }
}
