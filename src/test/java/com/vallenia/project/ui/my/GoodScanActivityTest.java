/*
 * Checks the browsed-goods list reached from the My tab. It asks the shop server for page 1 with
 * state 1, shows each good's name and price, and opens a good's detail page by its goodsId when
 * its row is clicked. The test finds the row through its visible name with find, then climbs to
 * the row container that takes the click.
 */
package com.vallenia.project.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testfind.Home2Activity;
import com.vallenia.project.ui.shop.GoodDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GoodScanActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void opensFromMyListsTheBrowsedGoodsAndOpensOne() {
        // A single good with goodsId 9 and price 88; both values come back in the checks below.
        server.server.respond("shop/collection/list.html", "{\"errorCode\":\"000000\",\"errorMsg\":\"\",\"timestamp\":\"100\","
                + "\"goodsList\":[{\"goodsId\":\"9\",\"name\":\"荷塘油画\",\"photo\":\"\",\"price\":\"88\"}]}");
        server.signIn("42", "小明");
        server.server.respond("AndroidApi/other.php?m=updata", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"versioncode\":\"1\"}}");
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class).setup().get();
        home.findViewById(R.id.bottombar_my).performClick();
        home.findViewById(R.id.tv_collect_scan).performClick();
        GoodScanActivity activity = Robolectric.buildActivity(GoodScanActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The list loads after setup, so the test polls for the good's name before it reads the
        // request.
        StubServerRule.waitFor("the browsed goods", () -> StartApp.visibleTexts(activity.getWindow().getDecorView()).contains("荷塘油画"));

        StubServer.Request request = server.request("shop/collection/list.html");
        assertEquals("1", request.param("state"));
        assertEquals("1", request.param("page"));
        List<String> texts = StartApp.visibleTexts(activity.getWindow().getDecorView());
        // The price is not shown bare: the expected text is 88 behind the escaped character,
        // matched as a single string.
        assertTrue(texts.toString(), texts.contains("荷塘油画") && texts.contains("\uffe588"));

        // find returns the name's TextView; the loop climbs its parents up to the view with id
        // fl_content, the row that handles the click.
        View item = find(activity.getWindow().getDecorView(), "荷塘油画");
        // Relies on such an ancestor existing; past the window's top the parent is no View, and
        // the cast fails.
        while (item.getId() != R.id.fl_content) {
            item = (View) item.getParent();
        }
        item.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoodDetailActivity.class.getName(), started.getComponent().getClassName());
        // The url is the mall's base URL with goodsId 9 as the id parameter.
        assertEquals("http://test-mall.paintapp.example/mall/detail?id=9", started.getStringExtra("url"));
    }

    /**
     * Searches depth-first in child order and returns the first TextView whose whole text equals
     * the given string, or null if none does. A match inside a longer text is not found.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
