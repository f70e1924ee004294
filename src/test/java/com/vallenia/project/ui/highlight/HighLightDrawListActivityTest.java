/*
 * Drives the screen that lists one highlight collection's draws, reaching it the way a user does.
 * open() answers the collections request on the stub server, taps the collection row, and builds
 * the draw list from the intent that tap started, so the id and name extras come from the real
 * navigation. The first test checks the draws and the count shown, the id sent to the server, and
 * the tap that opens a draw's detail. The second starts the screen with no id and expects it to
 * close without asking the server.
 */
package com.vallenia.project.ui.highlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HighLightDrawListActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** Opens the collection from its row in the list of collections, as a person does. */
    private HighLightDrawListActivity open() {
        // The collections screen asks for highlights_total when it starts, so this reply is
        // registered before that screen is built; its only row carries id 7, which the draw list
        // then sends as its id parameter.
        server.server.respond("AndroidApi/favorites.php?m=highlights_total", "{\"errorCode\":\"0\",\"errorMsg\":\"\","
                + "\"data\":[{\"id\":\"7\",\"keyname\":\"山水集锦\",\"thumb\":\"\",\"number\":\"2\"}]}");
        HighLightListActivity collections = Robolectric.buildActivity(HighLightListActivity.class).setup().get();
        StubServerRule.waitFor("the collections", () -> StartApp.visibleTexts(collections.getWindow().getDecorView()).contains("山水集锦"));
        collections.findViewById(R.id.iv).performClick();
        // This is the intent the collections screen started for the tapped row; building the draw
        // list from it passes on the collection's id and name just as the app does.
        Intent intent = shadowOf(collections).getNextStartedActivity();
        // Clearing here drops the collections screen's requests, so the lookups that follow see
        // only what the draw list asked for.
        server.server.clearRequests();
        HighLightDrawListActivity list = Robolectric.buildActivity(HighLightDrawListActivity.class, intent).setup().get();
        StubServerRule.waitFor("the draws of the collection", () -> StartApp.visibleTexts(list.getWindow().getDecorView()).contains("春山"));
        return list;
    }

    @Test
    public void showsTheDrawsOfTheCollectionWithItsCount() {
        // The title is sent as 春 山 with a space, but the waits and assertions look for 春山, so the
        // screen is expected to show it without the space; number 2 is expected on screen as 共2篇.
        server.server.respond("AndroidApi/favorites.php?m=highlights_count_list", "{\"errorCode\":\"0\",\"errorMsg\":\"\","
                + "\"data\":{\"number\":\"2\",\"list\":[{\"id\":\"31\",\"title\":\"春 山\",\"nickname\":\"老王\",\"thumb\":\"t.jpg\"}]}}");
        HighLightDrawListActivity list = open();

        List<String> texts = StartApp.visibleTexts(list.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("集锦", "山水集锦", "共2篇", "春山", "老王")));
        assertEquals("7", server.request("AndroidApi/favorites.php?m=highlights_count_list").param("id"));

        // ll_content is the row of the single draw, and tapping it must start the detail screen
        // with that draw's id, 31.
        list.findViewById(R.id.ll_content).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(DrawDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("31", started.getStringExtra("id"));
    }

    @Test
    public void withoutAnIdTheScreenClosesAndAsksNothing() {
        HighLightDrawListActivity list = Robolectric.buildActivity(HighLightDrawListActivity.class, new Intent()).setup().get();
        // With no id extra to load, the screen gets 500 ms to act before the checks that it is
        // finishing and that no count request was made.
        StubServerRule.settle(500);

        assertTrue(list.isFinishing());
        assertNull(server.request("AndroidApi/favorites.php?m=highlights_count_list"));
    }
}
