/*
 * Follows the more link of the opus block on the search screen into SearchOpusActivity, carrying
 * the keyword "荷花" in the "key" extra. The list screen is then expected to query search_list with
 * that keyword and type 4, and to show the stubbed title "临摹荷花二". The answer is registered before
 * the screen is built, and the test waits for the title before it checks the request.
 */
package com.vallenia.project.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import stubserver.StubServer;

/**
 * Pins a 360x640dp xhdpi screen so that layout inflation is the same on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchOpusActivityTest {

    /**
     * A fresh stub server per test, so requests recorded here come only from this test.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void opensFromTheMoreLinkOfTheSearchAndListsAllFound() {
        SearchActivity search = SearchActivityTest.search(server);
        // tv_more is looked up inside v_result_opus because each result block has a link with that
        // id.
        search.findViewById(R.id.v_result_opus).findViewById(R.id.tv_more).performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals("荷花", intent.getStringExtra("key"));
        // Opus items carry only id, title and thumb; the screen is expected to show the title.
        server.server.respond("AndroidApi/other.php?m=search_list", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":[{\"id\":\"9\",\"title\":\"临摹荷花二\",\"thumb\":\"\"}]}");

        SearchOpusActivity activity = Robolectric.buildActivity(SearchOpusActivity.class, intent).setup().get();
        // Polls because the list fills only after the asynchronous answer is handled.
        StubServerRule.waitFor("all found", () -> StartApp.visibleTexts(activity.getWindow().getDecorView()).contains("临摹荷花二"));

        StubServer.Request request = server.request("AndroidApi/other.php?m=search_list");
        assertEquals("荷花", request.param("search"));
        // Type 4 marks the opus list, as opposed to 1 for draws and 5 for users.
        assertEquals("4", request.param("type"));
        assertTrue(StartApp.visibleTexts(activity.getWindow().getDecorView()).contains("临摹荷花二"));
    }
}
