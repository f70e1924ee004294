/*
 * Covers the cart screen opened from the shop tab's cart icon. Without login it forwards to the
 * login screen. Signed in, it loads the cart page; the page's count call updates the shop tab's
 * own view, and its preorder call opens the order confirmation screen with the content and the
 * resolved address. The home activity stays alive while the cart runs, so changes made through the
 * cart's bridge can be read back from the shop fragment.
 */
package com.vallenia.project.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testfind.Home2Activity;
import com.vallenia.project.ui.home.FragmentShop;
import com.vallenia.project.ui.login.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShopCartActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule(new File("stubs/server/data"));

    @Test
    public void cartIconWithoutLoginGoesToTheLoginScreen() {
        ShopCartActivity cart = fromShopTab(Robolectric.buildActivity(Home2Activity.class).setup().get());

        assertTrue(cart.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedInCartShowsTheCartPageItsCountReachesTheShopTabAndCheckoutOpensTheOrder() {
        server.signIn("42", "小明");
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class).setup().get();
        ShopCartActivity cart = fromShopTab(home);
        ShopCartActivity.ShopCartInterface page = (ShopCartActivity.ShopCartInterface)
                shadowOf(GoodDetailActivityTest.page(cart)).getJavascriptInterface("androidJs");

        assertEquals("http://test-mall.shop.example/cart/cart", shadowOf(GoodDetailActivityTest.page(cart)).getLastLoadedUrl());
        // The page gives the count as a string; idling lets the posted update land before the shop
        // fragment is read.
        page.changeCartNum("2");
        shadowOf(Looper.getMainLooper()).idle();
        // Searches only inside the shop fragment's view, so the "2" must come from that tab.
        assertTrue(StartApp.visibleTexts(home.findViewById(R.id.fragment_shop)).contains("2"));

        // The content passes through unchanged in the "content" extra, and the relative address is
        // resolved against the shop host into the "url" extra.
        page.preorder("goods=5,6", "order/ensure?cart=1");
        shadowOf(Looper.getMainLooper()).idle();
        Intent order = shadowOf(cart).getNextStartedActivity();
        assertEquals(OrderInfoEnsureActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("http://test-mall.shop.example/order/ensure?cart=1", order.getStringExtra("url"));
        assertEquals("goods=5,6", order.getStringExtra("content"));
    }

    /**
     * Shared by both tests; even without login the started cart has to be built to see it finish.
     */
    private static ShopCartActivity fromShopTab(Home2Activity home) {
        home.findViewById(R.id.bottombar_shop).performClick();
        FragmentShop shop = (FragmentShop) home.getSupportFragmentManager().findFragmentById(R.id.fragment_shop);
        shop.getView().findViewById(R.id.iv_shop_cart).performClick();
        return Robolectric.buildActivity(ShopCartActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }
}
