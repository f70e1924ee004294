/*
 * Checks the shop tab of Home2Activity, a web page that talks to the app through a JavaScript
 * bridge. openTab starts the screen, switches to the shop tab, waits for its fragment, and returns
 * the bridge registered as androidJs, so tests can make the page's calls directly. The tests check
 * the mall URL, the screens opened by a route and by the cart icon, and that a cart count sent by
 * the page is shown only once a user is signed in.
 */
package com.vallenia.project.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testfind.Home2Activity;
import com.vallenia.project.ui.shop.GoodDetailActivity;
import com.vallenia.project.ui.shop.ShopCartActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentShopTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * openTab sets both fields, so the tests can inspect the activity's started intents and the
     * web view's last loaded URL.
     */
    private Home2Activity activity;
    private WebView wv;

    /** The shop tab of the main screen; the page calls the bridge it registers as "androidJs". */
    private FragmentShop.JSInterface openTab() {
        // The update check runs when Home2Activity starts, so its reply is registered before the
        // build.
        server.server.respond("AndroidApi/other.php?m=updata", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"versioncode\":\"1\"}}");
        activity = Robolectric.buildActivity(Home2Activity.class).setup().get();
        activity.findViewById(R.id.bottombar_shop).performClick();
        FragmentShop fragment = (FragmentShop) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_shop);
        StubServerRule.waitFor("the shop tab", fragment::isVisible);
        assertTrue(fragment.isVisible());
        wv = (WebView) fragment.getView().findViewById(R.id.wv);
        return (FragmentShop.JSInterface) shadowOf(wv).getJavascriptInterface("androidJs");
    }

    @Test
    public void loadsTheMallAndItsRoutesOpenTheShopScreens() {
        FragmentShop.JSInterface page = openTab();
        // The tab loads mall/index from the shop's base address.
        assertEquals("http://test-mall.shop.example/mall/index", shadowOf(wv).getLastLoadedUrl());

        page.RoutePush("mallDetail", "mall/good/5");
        // The route's screen starts asynchronously. peek leaves the intent queued for the
        // getNextStartedActivity call that follows.
        StubServerRule.waitFor("the good's page", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoodDetailActivity.class.getName(), started.getComponent().getClassName());
        // The good's page receives the base address joined with the route path mall/good/5.
        assertEquals("http://test-mall.shop.example/mall/good/5", started.getStringExtra("url"));

        // The cart icon belongs to the host activity, and tapping it opens the shopping cart
        // screen.
        activity.findViewById(R.id.iv_shop_cart).performClick();
        assertEquals(ShopCartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cartCountFromThePageIsShownOnlyForALoggedInUser() {
        FragmentShop.JSInterface page = openTab();
        TextView cartNum = (TextView) activity.findViewById(R.id.tv_cart_num);
        page.changeCartNum("4");
        // With no signed-in user, the count is ignored; 200 ms of settling gives it time to appear
        // before the check that it stayed hidden.
        StubServerRule.settle(200);
        assertEquals(View.GONE, cartNum.getVisibility());

        // Signing in mid-test, with no reopening of the tab, is enough for the next identical call
        // to show the count, so the sign-in state is read at call time.
        server.signIn("42", "小明");
        page.changeCartNum("4");
        StubServerRule.waitFor("the cart count", () -> cartNum.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, cartNum.getVisibility());
        assertEquals("4", cartNum.getText().toString());
    }
}
