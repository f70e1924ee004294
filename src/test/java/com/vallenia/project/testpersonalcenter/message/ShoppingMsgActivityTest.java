/*
 * Tests the shop messages list against the shop route, whose reply shape differs from the other
 * routes: errorCode 000000 means success, and dataList holds entries with a body. One test checks
 * that a message's name and its prefixed order number are shown and that page 1 was requested. The
 * other checks that a refusal's errorMsg is shown as a toast.
 */
package com.vallenia.project.testpersonalcenter.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShoppingMsgActivityTest {

    /**
     * Shared by both tests, so that the queued reply and the request lookup name the same route.
     */
    private static final String ROUTE = "paintapp/goods/notice.html";

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void showsTheShopMessagesWithTheirOrderNumbers() {
        server.signIn("42", "小明");
        server.server.respond(ROUTE, "{\"errorCode\":\"000000\",\"errorMsg\":\"\",\"timestamp\":\"1714521600\",\"dataList\":"
                + "[{\"createDate\":\"2024-05-01\",\"body\":{\"name\":\"订单已发货\",\"content\":\"您的画框已发出\",\"orderNo\":\"A1001\",\"photo\":\"\"}}]}");
        ShoppingMsgActivity activity = Robolectric.buildActivity(ShoppingMsgActivity.class).setup().get();
        StubServerRule.waitFor("the shop messages", () -> StartApp.visibleTexts(activity.findViewById(R.id.rv)).contains("订单已发货"));

        List<String> texts = StartApp.visibleTexts(activity.findViewById(R.id.rv));
        assertTrue(texts.toString(), texts.contains("订单已发货"));
        assertTrue(texts.toString(), texts.contains("订单编号：A1001"));
        assertEquals("1", server.request(ROUTE).param("page"));
    }

    @Test
    public void aRefusalFromTheShopIsShown() {
        server.signIn("42", "小明");
        server.server.respond(ROUTE, "{\"errorCode\":\"100001\",\"errorMsg\":\"登录已过期\",\"timestamp\":\"1714521600\"}");
        Robolectric.buildActivity(ShoppingMsgActivity.class).setup();
        // The wait ends on the first toast of any text; the assertion below then checks that it is
        // the errorMsg from the reply.
        StubServerRule.waitFor("the shop's answer", () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("登录已过期", ShadowToast.getTextOfLatestToast());
    }
}
