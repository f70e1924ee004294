/*
 * Checks the list of albums that hold a draw, reached from the albums block of DrawDetailActivity.
 * open() answers the detail request with the shared detail JSON from DrawDetailActivityTest after
 * swapping in three albums. It then waits for the block's more link, taps it and builds
 * DrawHuagaListActivity from the started intent. The list request itself is answered with one
 * album.
 */
package com.vallenia.project.ui.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.testdrawdetails.DrawDetailActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DrawHuagaListActivityTest {

    /**
     * One album with id 3, owner 5 (老王) and name 我的花鸟; the same entry is reused in the detail
     * block and in the list.
     */
    private static final String HUAGA = "{\"id\":\"3\",\"userid\":\"5\",\"nickname\":\"老王\",\"name\":\"我的花鸟\",\"introduce\":\"收藏\",\"thumb\":\"\",\"number\":\"4\"}";

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The albums block of the draw's detail page, with three albums, opens the full list. */
    private DrawHuagaListActivity open() {
        // The replace works only while detail("0") contains an empty favorites_list; otherwise the
        // albums never appear and the wait below cannot succeed.
        server.server.respond("AndroidApi/painting.php?m=painting_content", DrawDetailActivityTest.detail("0")
                .replace("\"favorites_list\":[]", "\"favorites_list\":[" + HUAGA + "," + HUAGA + "," + HUAGA + "]"));
        server.server.respond("AndroidApi/favorites.php?m=favorites_paint_list", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":[" + HUAGA + "]}");
        DrawDetailActivity detail = Robolectric.buildActivity(DrawDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DrawDetailActivity.class).putExtra("id", "7")).setup().get();
        View more = detail.findViewById(R.id.v_draw_huaga).findViewById(R.id.tv_more);
        // The more link becomes visible only after the detail answer with albums has been shown.
        StubServerRule.waitFor("the albums of the draw", () -> more.getVisibility() == View.VISIBLE);
        more.performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        DrawHuagaListActivity list = Robolectric.buildActivity(DrawHuagaListActivity.class, intent).setup().get();
        StubServerRule.waitFor("the albums", () -> StartApp.visibleTexts(list.getWindow().getDecorView()).contains("我的花鸟"));
        return list;
    }

    @Test
    public void showsTheListOfTheDraw() {
        DrawHuagaListActivity list = open();

        List<String> texts = StartApp.visibleTexts(list.getWindow().getDecorView());
        // The title pairs the heading 收录画夹 with the draw's title from the detail answer, 春山.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("收录画夹 - 春山", "我的花鸟", "老王")));
        StubServer.Request request = server.request("AndroidApi/favorites.php?m=favorites_paint_list");
        // The draw id given to the detail screen, 7, is what the list asks for as paintid.
        assertEquals("7", request.param("paintid"));
    }
}
