/*
 * Starts SelectRelateDrawActivity with an empty intent, feeds it one day of viewed items, and
 * checks what it offers and what it returns. The canned list holds two entries, and only "荷花" (id
 * 31, catid 6) is shown, while the entry with catid 61 is left out. Clicking the shown item's
 * image ends the screen with RESULT_OK and the draw's id and title as extras.
 */
package com.vallenia.project.ui.opus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Picking the related draw from the draws one viewed; nothing in the code starts it, so it opens as declared. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SelectRelateDrawActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void offersTheViewedDrawsAndReturnsThePickedOne() {
        // The test runs signed in.
        server.signIn("42", "小明");
        // One day ("今天") with two items, so the test can check that one of them is left out.
        server.server.respond("AndroidApi/other.php?m=examine_list", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":[{"
                + "\"addtimest\":\"今天\",\"list\":[{\"id\":\"31\",\"catid\":\"6\",\"title\":\"荷花\",\"thumb\":\"\"},"
                + "{\"id\":\"61\",\"catid\":\"61\",\"title\":\"一幅作品\",\"thumb\":\"\"}]}]}");
        SelectRelateDrawActivity select = Robolectric.buildActivity(SelectRelateDrawActivity.class, new Intent()).setup().get();
        StubServerRule.waitFor("the viewed draws", () -> StartApp.visibleTexts(select.getWindow().getDecorView()).contains("荷花"));

        assertTrue(StartApp.visibleTexts(select.getWindow().getDecorView()).containsAll(
                java.util.Arrays.asList("选择关联画谱", "今天", "荷花")));
        assertTrue(!StartApp.visibleTexts(select.getWindow().getDecorView()).contains("一幅作品"));
        // The screen asks for the first page.
        assertEquals("1", server.request("AndroidApi/other.php?m=examine_list").param("page"));

        // The iv of the first item in rv is the click target.
        select.findViewById(R.id.rv).findViewById(R.id.iv).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // drawId and drawName are the same extra keys that SendOpusActivityTest hands back to its
        // form.
        assertEquals("31", shadowOf(select).getResultIntent().getStringExtra("drawId"));
        assertEquals("荷花", shadowOf(select).getResultIntent().getStringExtra("drawName"));
    }
}
