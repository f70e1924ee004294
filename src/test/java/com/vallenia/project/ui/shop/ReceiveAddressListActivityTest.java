/*
 * Checks the delivery address list and its editor, reached from the "my" tab and from the order
 * confirmation screen's address pick. The editor's title and its toolbar delete icon depend on
 * whether the routed address is an edit or an add. The pick flow ends with the order screen asking
 * its page for the address again once the list returns.
 */
package com.vallenia.project.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testfind.Home2Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Delivery addresses and the address editor. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveAddressListActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule(new File("stubs/server/data"));

    @Test
    public void myAddressesShowTheListAndAnAddressOpensItsEditorWithDelete() {
        server.signIn("42", "小明");
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class).setup().get();
        home.findViewById(R.id.bottombar_my).performClick();
        home.getSupportFragmentManager().findFragmentById(R.id.fragment_my).getView().findViewById(R.id.tv_receive_address).performClick();
        ReceiveAddressListActivity list = Robolectric.buildActivity(ReceiveAddressListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Opened from the "my" tab, the list loads under the https backend host. Opened from the
        // order screen in the next test, it loads under the http mall host.
        assertEquals("https://test-mall.backend.example/order/address", shadowOf(GoodDetailActivityTest.page(list)).getLastLoadedUrl());

        // An address ending in "edit?id=4" opens the editor in edit mode.
        NewReceiveAddressActivity edit = Robolectric.buildActivity(NewReceiveAddressActivity.class,
                OrderListActivityTest.route(list, "orderEditAddress", "order/editAddress/edit?id=4")).setup().get();
        assertTrue(StartApp.visibleTexts(edit.getWindow().getDecorView()).contains("编辑收货地址"));
        // In edit mode the toolbar menu icon deletes, sending the page's delAddress() script.
        edit.findViewById(R.id.iv_toolbar_menu).performClick();
        assertEquals("javascript:delAddress()", shadowOf(GoodDetailActivityTest.page(edit)).getLastLoadedUrl());
    }

    @Test
    public void newAddressHasNoDeleteAndThePickedAddressReachesTheOrder() {
        server.signIn("42", "小明");
        // Built straight from a url extra instead of through preorder, because only the address
        // pick matters here.
        OrderInfoEnsureActivity ensure = Robolectric.buildActivity(OrderInfoEnsureActivity.class,
                new Intent().putExtra("url", "http://test-mall.example/order/ensure?id=5")).setup().get();
        Intent pick = OrderListActivityTest.route(ensure, "orderAddress", "order/address");
        ReceiveAddressListActivity list = Robolectric.buildActivity(ReceiveAddressListActivity.class, pick).setup().get();
        assertEquals("http://test-mall.example/order/address", shadowOf(GoodDetailActivityTest.page(list)).getLastLoadedUrl());

        // "add" with no id opens the editor for a new address.
        NewReceiveAddressActivity add = Robolectric.buildActivity(NewReceiveAddressActivity.class,
                OrderListActivityTest.route(list, "orderEditAddress", "order/editAddress/add")).setup().get();
        assertTrue(StartApp.visibleTexts(add.getWindow().getDecorView()).contains("新建收货地址"));
        // For a new address the delete icon is not shown.
        assertTrue(!add.findViewById(R.id.iv_toolbar_menu).isShown());

        // Even a cancelled result makes the order screen send $mutual.getAddress() to its page.
        shadowOf(ensure).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("javascript:$mutual.getAddress()", shadowOf(GoodDetailActivityTest.page(ensure)).getLastLoadedUrl());
    }
}
