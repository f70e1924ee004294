/*
 * Robolectric test that opens the similar-draws list of a draw. It builds a
 * DrawSimilarItemMoreView on a bare activity, gives it a parsed DrawDetail for draw 31, and taps
 * its "more" control. The started intent then builds the list screen. With the stub server's
 * answer loaded, it checks the title, which is built from the draw's title, the similar draw's
 * texts, and that the request sent the draw's id.
 */
package com.vallenia.project.ui.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.bean.DrawDetail;
import com.vallenia.project.widget.draw.DrawSimilarItemMoreView;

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
public class DrawSimilarListActivityTest {

    /**
     * Only id, userid and title are given; the id is what the similar request must carry and the
     * title goes into the screen's heading.
     */
    private static final String DETAIL = "{\"id\":\"31\",\"userid\":\"9\",\"title\":\"荷花\"}";

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The block of the draw's detail page opens the full list. */
    private DrawSimilarListActivity open() {
        // One similar draw, 睡莲 by 老王, with id 32, distinct from the draw's own 31.
        server.server.respond("AndroidApi/friends.php?m=similar", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":[{\"id\":\"32\",\"userid\":\"5\",\"nickname\":\"老王\",\"thumb\":\"\",\"title\":\"睡莲\"}]}");
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        View caller = new DrawSimilarItemMoreView(detail);
        ((DrawSimilarItemMoreView) caller).setData(new Gson().fromJson(DETAIL, DrawDetail.class));
        // Tapping "more" starts the list from the detail activity, where the shadow records the
        // intent.
        caller.findViewById(R.id.tv_more_huaga).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        DrawSimilarListActivity list = Robolectric.buildActivity(DrawSimilarListActivity.class, intent).setup().get();
        // The list loads in the background, so open waits until the similar draw's title is
        // visible.
        StubServerRule.waitFor("the list", () -> StartApp.visibleTexts(list.getWindow().getDecorView()).contains("睡莲"));
        return list;
    }

    @Test
    public void showsTheListOfTheDraw() {
        DrawSimilarListActivity list = open();

        List<String> texts = StartApp.visibleTexts(list.getWindow().getDecorView());
        // The heading joins the label and the opened draw's title: "相似画谱 - 荷花".
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("相似画谱 - 荷花", "睡莲", "老王")));
        StubServer.Request request = server.request("AndroidApi/friends.php?m=similar");
        // "31" is the opened draw's id, not the row's 32.
        assertEquals("31", request.param("id"));
    }
}
