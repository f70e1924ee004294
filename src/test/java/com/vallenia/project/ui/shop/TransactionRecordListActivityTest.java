/*
 * Checks the transaction record entry on the "my" tab. Signed in, it opens the bill list, which
 * loads the user's bill page with the user id in the path; a bill route then opens its detail.
 * Signed out, the tap goes straight to the login screen.
 */
package com.vallenia.project.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

@RunWith(RobolectricTestRunner.class)
public class TransactionRecordListActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule(new File("stubs/server/data"));

    @Test
    public void myBillShowsTheUsersBillAndABillOpensItsDetail() {
        server.signIn("42", "小明");
        Home2Activity home = myTab();
        TransactionRecordListActivity bill = Robolectric.buildActivity(TransactionRecordListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The "42" in the path is the id passed to signIn.
        assertEquals("https://test-mall.backend.example/u/42/bill", shadowOf(GoodDetailActivityTest.page(bill)).getLastLoadedUrl());

        TransactionRecordDetailActivity detail = Robolectric.buildActivity(TransactionRecordDetailActivity.class,
                OrderListActivityTest.route(bill, "userBillInfo", "u/42/bill/7")).setup().get();
        // The detail's relative route resolves against the shop host, while the list used the
        // backend host.
        assertEquals("http://test-mall.shop.example/u/42/bill/7", shadowOf(GoodDetailActivityTest.page(detail)).getLastLoadedUrl());
        assertTrue(StartApp.visibleTexts(detail.getWindow().getDecorView()).contains("账单详情"));
    }

    @Test
    public void myBillWithoutLoginGoesToTheLoginScreen() {
        Home2Activity home = myTab();
        // Here home itself starts the login screen, so the bill list is never started.
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns the home screen after the tap, so each test reads the started intent itself.
     */
    private static Home2Activity myTab() {
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class).setup().get();
        home.findViewById(R.id.bottombar_my).performClick();
        home.getSupportFragmentManager().findFragmentById(R.id.fragment_my).getView().findViewById(R.id.tv_transaction_record).performClick();
        return home;
    }
}
