/*
 * Robolectric test that opens a draw's list of copies from its detail page. DETAIL is parsed into
 * a DrawDetail and fed to a DrawOpusView on a bare activity, and tapping the view's count starts
 * the list screen. The stub server answers the copies list call with one row. The test checks the
 * title, which is built from the draw's title, the row's texts, and that the request carried the
 * draw's id.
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
import com.vallenia.project.widget.draw.DrawOpusView;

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
public class DrawOpusListActivityTest {

    /**
     * The detail the copies block gets: draw 31 by user 9, titled 荷花, with a one-entry copys_list;
     * its id, not the copy's, is what the list request must send.
     */
    private static final String DETAIL = "{\"id\":\"31\",\"userid\":\"9\",\"title\":\"荷花\",\"copys\":\"1\",\"copys_list\":[{\"id\":\"61\",\"userid\":\"5\",\"thumb\":\"\",\"content\":\"临摹一幅\"}]}";

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The block of the draw's detail page opens the full list. */
    private DrawOpusListActivity open() {
        // The list answer: copy 61 of draw 31 by 老王, whose content text is what open waits to see.
        server.server.respond("AndroidApi/painting.php?m=painting_copys_list", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":[{\"id\":\"61\",\"userid\":\"5\",\"nickname\":\"老王\",\"content\":\"临摹一幅\",\"painttitle\":\"荷花\",\"paintid\":\"31\",\"zambia\":\"0\",\"comment\":\"0\"}]}");
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        // Built with a null attribute set, as inflated views receive one; the cast on the next
        // line is what reaches setData.
        View caller = new DrawOpusView(detail, null);
        ((DrawOpusView) caller).setData(new Gson().fromJson(DETAIL, DrawDetail.class));
        // Tapping the count starts the list from the detail activity, where the shadow records the
        // intent.
        caller.findViewById(R.id.tv_num).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        DrawOpusListActivity list = Robolectric.buildActivity(DrawOpusListActivity.class, intent).setup().get();
        // The list loads in the background, so the test returns only after the row's content is
        // visible.
        StubServerRule.waitFor("the list", () -> StartApp.visibleTexts(list.getWindow().getDecorView()).contains("临摹一幅"));
        return list;
    }

    @Test
    public void showsTheListOfTheDraw() {
        DrawOpusListActivity list = open();

        List<String> texts = StartApp.visibleTexts(list.getWindow().getDecorView());
        // The title joins the label and the draw's title: "临摹作品 - 荷花".
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("临摹作品 - 荷花", "临摹一幅", "老王")));
        StubServer.Request request = server.request("AndroidApi/painting.php?m=painting_copys_list");
        // "31" comes from DETAIL's id, while the row's own id is 61, so this shows the list asked
        // by draw and not by copy.
        assertEquals("31", request.param("id"));
    }
}
