/*
 * Drives the goods detail screen through Robolectric against a stub server fed from
 * stubs/server/data. The tests cover opening the screen from the shop tab's web page, showing cart
 * count broadcasts, routing its page to the comment list, and closing when there is no page
 * address. They reach each page's JavaScript bridge through the shadow web view's "androidJs"
 * interface and call it as the page script would. They then idle the main looper so posted work
 * runs before the started intent is read. The page helper is reused by the other shop tests.
 */
package com.vallenia.project.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testfind.Home2Activity;
import com.vallenia.project.ui.home.FragmentShop;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GoodDetailActivityTest {

    /**
     * The address that the shop tab's route call for "mall/detail?id=5" resolves to; open() also
     * launches the screen with it directly.
     */
    private static final String URL = "http://test-mall.shop.example/mall/detail?id=5";

    @Rule
    public StubServerRule server = new StubServerRule(new File("stubs/server/data"));

    @Test
    public void goodTappedInTheShopTabOpensItsPageAndAsksForItsDetails() {
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class).setup().get();
        home.findViewById(R.id.bottombar_shop).performClick();
        FragmentShop shop = (FragmentShop) home.getSupportFragmentManager().findFragmentById(R.id.fragment_shop);
        WebView shopPage = (WebView) shop.getView().findViewById(R.id.wv);
        ((FragmentShop.JSInterface) shadowOf(shopPage).getJavascriptInterface("androidJs")).RoutePush("mallDetail", "mall/detail?id=5");
        // The bridge call posts its navigation to the main thread, so idling here runs it and
        // getNextStartedActivity below returns the detail intent instead of null.
        shadowOf(Looper.getMainLooper()).idle();

        GoodDetailActivity detail = Robolectric.buildActivity(GoodDetailActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Both requests are made by the detail screen after setup; waiting for them keeps the
        // paintingId assertion from reading a request that has not arrived yet.
        StubServerRule.waitFor("the good's details and snapshot", () -> server.request("paintshelf/goods/detail/5.html") != null
                && server.request("paintshelf/snapshot/goodsPainting.html") != null);

        assertEquals(URL, shadowOf(page(detail)).getLastLoadedUrl());
        assertTrue(StartApp.visibleTexts(detail.getWindow().getDecorView()).contains("商品详情"));
        // The snapshot request carries the good's id "5", the same id as in the routed page
        // address.
        assertEquals("5", server.request("paintshelf/snapshot/goodsPainting.html").param("paintingId"));
        // On this screen the toolbar menu icon is the cart button.
        detail.findViewById(R.id.iv_toolbar_menu).performClick();
        assertEquals(ShopCartActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cartCountBroadcastShowsOnTheCartIconAndZeroHidesIt() {
        GoodDetailActivity detail = open();
        // The extras type "cart" and cartNum (given as a string) drive the cart count, which is
        // then checked as visible text.
        Intent count = new Intent("com.atrwall.project.ui.shop.GoodDetailActivity.MESSAGE_RECEIVED_ACTION")
                .putExtra("type", "cart").putExtra("cartNum", "3");
        detail.sendBroadcast(count);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StartApp.visibleTexts(detail.getWindow().getDecorView()).contains("3"));

        // Reuses the same intent with cartNum overwritten to "0"; afterwards "3" must no longer be
        // visible anywhere in the window.
        detail.sendBroadcast(count.putExtra("cartNum", "0"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(StartApp.visibleTexts(detail.getWindow().getDecorView()).contains("3"));
    }

    @Test
    public void commentsLinkOpensTheCommentList() {
        GoodDetailActivity detail = open();
        ((GoodDetailActivity.GoodDetailInterface) shadowOf(page(detail)).getJavascriptInterface("androidJs"))
                .RoutePush("mallComment", "mall/comment?id=5");
        shadowOf(Looper.getMainLooper()).idle();

        // The intent started by the comment route is built into a real activity, so the test
        // checks the address that activity actually loads.
        GoodCommentListActivity comments = Robolectric.buildActivity(GoodCommentListActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();

        assertEquals("http://test-mall.example/mall/comment?id=5", shadowOf(page(comments)).getLastLoadedUrl());
        assertTrue(StartApp.visibleTexts(comments.getWindow().getDecorView()).contains("商品评论"));
    }

    @Test
    public void withoutAPageAddressTheScreenCloses() {
        // The intent is empty, so there is no "url" extra, and the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(GoodDetailActivity.class).setup().get().isFinishing());
    }

    /**
     * Opens the detail screen straight from URL without the shop tab, for tests that only need the
     * screen itself.
     */
    private static GoodDetailActivity open() {
        return Robolectric.buildActivity(GoodDetailActivity.class, new Intent().putExtra("url", URL)).setup().get();
    }

    /**
     * The web view is found by position, as the first child of the fl_wv frame, because it has no
     * id of its own. The other shop tests reuse this for every screen built the same way.
     */
    static WebView page(Activity activity) {
        return (WebView) ((FrameLayout) activity.findViewById(R.id.fl_wv)).getChildAt(0);
    }
}
