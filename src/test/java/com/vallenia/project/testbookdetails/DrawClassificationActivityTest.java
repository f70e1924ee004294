/*
 * Robolectric tests of the drawing class list. open() starts it with an image index in "pos", as
 * the banner does, and waits for its painting_list request. The index selects the request's type
 * and the heading: pos 1 gives type "optimum" and "上月最佳", and pos 5 gives an empty type.
 */
package com.vallenia.project.testbookdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;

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
public class DrawClassificationActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** Opens the class as the drawing list's banner does: the image index as "pos". */
    private DrawClassificationActivity open(int pos) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawClassificationActivity.class);
        intent.putExtra("pos", pos);
        DrawClassificationActivity activity = Robolectric.buildActivity(DrawClassificationActivity.class, intent).setup().get();
        // Returning only after the request has arrived lets the test for an unknown class read it
        // without waiting.
        server.awaitRequest("AndroidApi/painting.php?m=painting_list");
        return activity;
    }

    @Test
    public void listsTheDrawingsOfTheChosenClass() {
        // Registered before open() because the list asks as soon as it is set up.
        server.server.respond("AndroidApi/painting.php?m=painting_list", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":["
                + "{\"id\":\"7\",\"title\":\"春山\",\"fication\":\"山水\",\"nickname\":\"老王\",\"zambia\":\"3\","
                + "\"examine\":\"10\",\"copys_number\":\"1\",\"inputtime\":\"2019-01-01\",\"issell\":\"0\"}]}");

        DrawClassificationActivity activity = open(1);
        // Waits for the drawing's title to be shown, since the list fills after the answer
        // arrives.
        StubServerRule.waitFor("the drawing", () -> StartApp.visibleTexts(activity.getWindow().getDecorView()).contains("春山"));

        List<String> texts = StartApp.visibleTexts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("上月最佳") && texts.contains("春山") && texts.contains("老王"));
        StubServer.Request sent = server.request("AndroidApi/painting.php?m=painting_list");
        assertEquals("optimum", sent.param("type"));
        // The first load asks for page 1.
        assertEquals("1", sent.param("page"));
    }

    @Test
    public void anUnknownClassAsksWithAnEmptyType() {
        // No answer is registered: only the request's type is checked.
        open(5);

        assertEquals("", server.request("AndroidApi/painting.php?m=painting_list").param("type"));
    }
}
