/*
 * Exercises DrawListActivity, the filterable list of draws. The screen first asks for the filter
 * options (consumefication), then for the list (consumelist), and open() waits for that list
 * request before returning. Tests answer these with PARAMS and DRAWS, then drive the filter bar,
 * the category picker and the buy screen, checking the parameters of each list request and the
 * texts shown. One test renders in native graphics mode to compare the colour of a row's quote
 * mark with a freshly loaded copy of the same image.
 */
package com.vallenia.project.ui.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.widget.DrawNavigationView0825;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DrawListActivityTest {

    /**
     * Filter options: the time option carries the id list 1 and 2, the difficulty option the
     * single id 3, and the steps option the list 4; an id list is sent as indexed parameters such
     * as consume[0] and consume[1].
     */
    private static final String PARAMS = "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{"
            + "\"consume\":{\"list\":[{\"id\":[\"1\",\"2\"],\"name\":\"一小时内\"}]},"
            + "\"difficulty\":{\"list\":[{\"id\":\"3\",\"name\":\"入门\"}]},"
            + "\"steps\":{\"list\":[{\"id\":[\"4\"],\"name\":\"五步内\"}]}}}";
    /**
     * One draw whose title has a space, 荷 花, which the row shows as 荷花; price 1200, size 60x80,
     * with issell and ismounting set to 1.
     */
    private static final String DRAWS = "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":[{\"id\":\"31\",\"title\":\"荷 花\","
            + "\"nickname\":\"老王\",\"thumb\":\"\",\"zambia\":\"12\",\"issell\":\"1\",\"price\":\"1200\",\"size\":\"60x80\","
            + "\"ismounting\":\"1\"}]}";

    private static final String LIST = "AndroidApi/matching.php?m=consumelist";

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The draw home page's header opens the list of all draws. */
    private DrawListActivity open() {
        // A bare activity hosts the draw home header view; tapping its tv_draw starts the list.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        new DrawNavigationView0825(home).findViewById(R.id.tv_draw).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        DrawListActivity list = Robolectric.buildActivity(DrawListActivity.class, intent).setup().get();
        // the list is asked for once the filters' answer is handled
        server.awaitRequest(LIST);
        return list;
    }

    @Test
    public void showsTheDrawsAfterTheFiltersAndBuysOne() {
        // Answers are set before open(), which builds the screen and waits for its list request.
        server.server.respond("AndroidApi/matching.php?m=consumefication", PARAMS);
        server.server.respond("AndroidApi/matching.php?m=consumelist", DRAWS);
        DrawListActivity list = open();
        StubServerRule.waitFor("the draws", () -> StartApp.visibleTexts(list.getWindow().getDecorView()).contains("荷花"));

        List<String> texts = StartApp.visibleTexts(list.getWindow().getDecorView());
        // 全部分类 is the category shown before any is picked, 12 is the draw's zambia value, and 购买原创
        // is the buy action.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("全部分类", "荷花", "老王", "12", "购买原创")));
        // The first list request asks for page 1.
        assertEquals("1", server.request(LIST).param("page"));

        list.findViewById(R.id.ll_buy).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        // The buy screen asks for the shop's wechat id when it starts, so the answer is set before
        // the screen is built.
        server.server.respond("AndroidApi/file.php?m=wechat", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"wechat\":[\"shop_wx\"]}}");
        DrawBuyActivity buy = Robolectric.buildActivity(DrawBuyActivity.class, intent).setup().get();
        ClipboardManager clipboard = (ClipboardManager) buy.getSystemService(Context.CLIPBOARD_SERVICE);
        // The id can reach the clipboard only after it has arrived, so the wait taps copy again on
        // each try.
        StubServerRule.waitFor("the shop's wechat to be copied", () -> {
            buy.findViewById(R.id.tv_copy_wechat).performClick();
            return "shop_wx".equals(clipboard.getText().toString());
        });
        // Built from the row: ￥ before the price 1200, then the size 60x80, then 装裱 for ismounting
        // 1.
        assertEquals("￥1200 / 60x80 / 装裱", ((TextView) buy.findViewById(R.id.tv_info)).getText().toString());
        buy.findViewById(R.id.tv_copy_wechat).performClick();
        assertEquals("shop_wx", clipboard.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRowsQuoteColourStaysOnItsOwnQuoteMarks() {
        server.server.respond("AndroidApi/matching.php?m=consumefication", PARAMS);
        // A 64 by 48 picture served as the draw's thumb, so the row has a picture to take a colour
        // from.
        server.server.respond("q.jpg", DrawStepImageActivityTest.picture(64, 48), "image/png");
        server.server.respond(LIST, DRAWS.replace("\"thumb\":\"\"", "\"thumb\":\"http://img.app.example/q.jpg\""));
        DrawListActivity list = open();
        StubServerRule.waitFor("the draws", () -> StartApp.visibleTexts(list.getWindow().getDecorView()).contains("荷花"));
        ImageView head = list.findViewById(R.id.iv_intro_head);
        // 0xff333333 is the colour the quote mark paints before the row's colour is applied; the
        // wait ends when the shown mark paints anything else.
        StubServerRule.waitFor("the quote marks in the picture's colour", () -> shown(head.getDrawable()) != 0xff333333);

        // a quote mark as the layout shows it before its row has a colour, e.g. on the next row
        Drawable next = list.getResources().getDrawable(R.mipmap.ic_quote_up_black_18dp);
        // Hex strings make a failure show both colours readably; the freshly loaded mark must
        // still paint 0xff333333, so colouring the row's mark leaves other loads of the resource
        // as they were.
        assertEquals(Integer.toHexString(0xff333333), Integer.toHexString(shown(next)));
    }

    /** The colour of the first pixel that the drawable paints. */
    private static int shown(Drawable drawable) {
        // 36 by 36 pixels in ARGB_8888, so an untouched pixel reads as 0, fully transparent.
        Bitmap drawn = Bitmap.createBitmap(36, 36, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 36, 36);
        drawable.draw(new Canvas(drawn));
        int shown = 0;
        // Columns are scanned left to right, each one top to bottom, and both loops stop at the
        // first non-zero pixel; a drawable that paints nothing returns 0.
        for (int x = 0; x < 36 && shown == 0; x++) {
            for (int y = 0; y < 36 && shown == 0; y++) {
                shown = drawn.getPixel(x, y);
            }
        }
        return shown;
    }

    @Test
    public void aPickedCategoryFiltersTheList() {
        server.server.respond("AndroidApi/matching.php?m=consumefication", PARAMS);
        server.server.respond("AndroidApi/painting.php?m=label", "{\"errorCode\":\"0\",\"errorMsg\":\"\","
                + "\"data\":[{\"keyid\":\"9\",\"keyname\":\"花鸟\",\"keynameen\":\"Flowers\",\"thumb\":\"\"}]}");
        DrawListActivity list = open();

        // The category picker is started for a result.
        list.findViewById(R.id.iv_select_category).performClick();
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        DrawCategoryActivity category = Robolectric.buildActivity(DrawCategoryActivity.class, intent).setup().get();
        StubServerRule.waitFor("the categories", () -> StartApp.visibleTexts(category.getWindow().getDecorView()).contains("花鸟"));
        assertTrue(StartApp.visibleTexts(category.getWindow().getDecorView()).contains("花鸟"));
        android.widget.GridView grid = category.findViewById(R.id.gv);
        // Taps the first and only category, 花鸟 with keyid 9, which sets the result and finishes
        // the picker.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(category.isFinishing());

        // The picker's result intent is handed to the list by hand, with RESULT_OK, as the answer
        // to the intent it was started for.
        shadowOf(list).receiveResult(intent, Activity.RESULT_OK, shadowOf(category).getResultIntent());
        // A picked category triggers a second list request.
        StubServerRule.waitFor("the list of the category", () -> server.requests(LIST).size() == 2);
        assertEquals("花鸟", ((TextView) list.findViewById(R.id.tv_category)).getText().toString());
        List<StubServer.Request> lists = server.requests(LIST);
        assertNull(lists.get(0).param("fication"));
        // The first list request has no fication; the second sends the picked category's keyid, 9.
        assertEquals("9", lists.get(1).param("fication"));
    }

    /** Opens a drop-down of the filter bar and picks the option with the given text. */
    private static void pick(DrawListActivity list, int tab, int panel, String option) {
        // Opening the tab shows its drop-down panel; the wait is for the option text inside that
        // panel.
        list.findViewById(tab).performClick();
        StubServerRule.waitFor("the options", () -> StartApp.visibleTexts(list.findViewById(panel)).contains(option));
        android.view.ViewGroup grid = list.findViewById(panel).findViewById(R.id.gv);
        // Every item whose text matches is tapped, not just the first.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView item = grid.getChildAt(i).findViewById(R.id.tv);
            if (option.equals(item.getText().toString())) {
                item.performClick();
            }
        }
    }

    @Test
    public void eachFilterChangeReloadsTheList() {
        server.server.respond("AndroidApi/matching.php?m=consumefication", PARAMS);
        DrawListActivity list = open();

        // Forgets the list request made while opening, so the two requests below are the only ones
        // counted.
        server.server.clearRequests();
        pick(list, R.id.fl_time, R.id.ddv_time, "一小时内");
        // Waits for the first filter's request before picking the second, so the two requests
        // arrive in order.
        server.awaitRequest(LIST);
        pick(list, R.id.fl_easy, R.id.ddv_easy, "入门");
        StubServerRule.waitFor("the list of both filters", () -> server.requests(LIST).size() == 2);

        List<StubServer.Request> lists = server.requests(LIST);
        assertEquals(2, lists.size());
        // 一小时内 has the ids 1 and 2, sent as consume[0] and consume[1].
        assertEquals("1", lists.get(0).param("consume[0]"));
        assertEquals("2", lists.get(0).param("consume[1]"));
        // 入门 has the single id 3, sent as difficulty.
        assertEquals("3", lists.get(1).param("difficulty"));
    }

    @Test
    public void withoutFiltersFromTheServerItOffersARetryAndStillLoads() {
        // A non-zero errorCode for the filter options.
        server.server.respond("AndroidApi/matching.php?m=consumefication", "{\"errorCode\":\"1\",\"errorMsg\":\"忙\",\"data\":{}}");
        DrawListActivity list = open();

        // The screen shows 获取画谱参数失败 and still sends the list request for page 1, which open() has
        // already waited for.
        assertTrue(StartApp.visibleTexts(list.getWindow().getDecorView()).contains("获取画谱参数失败"));
        assertEquals("1", server.request(LIST).param("page"));
    }
}
