/*
 * Checks the search screen in three cases: opened from the home search bar with its hot searches,
 * running a search, and ignoring an empty box. The static search() helper registers an empty hot
 * list and a result with one draw, one work and one user. It then types "荷花", fires the IME search
 * action, and waits for all three results to be visible. Each test that starts SearchActivity
 * directly first waits for its hot-search request, so that call is finished before the box is
 * used.
 */
package com.vallenia.project.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testfind.Home2Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void opensFromTheHomeSearchBarWithTheHotSearches() {
        // A canned updata reply, registered alongside the hot searches because Home2Activity is
        // started here.
        server.server.respond("AndroidApi/other.php?m=updata", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"versioncode\":\"1\"}}");
        server.server.respond("AndroidApi/mtx_search.php?m=search_hot", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":[{\"content\":\"水墨山水\"}]}");
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class).setup().get();
        home.findViewById(R.id.ll_search).performClick();
        // Replays the intent the search bar started.
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        StubServerRule.waitFor("the hot searches", () -> StartApp.visibleTexts(activity.getWindow().getDecorView()).contains("水墨山水"));

        assertTrue(StartApp.visibleTexts(activity.getWindow().getDecorView()).contains("水墨山水"));
    }

    @Test
    public void aSearchShowsTheThreeKindsOfResult() {
        SearchActivity activity = search(server);

        // The typed text is sent unchanged as the search parameter.
        assertEquals("荷花", server.request("AndroidApi/other.php?m=search").param("search"));
        // The header quotes the searched term.
        assertEquals("搜索 \"荷花\" 的结果", ((TextView) activity.findViewById(R.id.tv_result_header)).getText().toString());
        List<String> texts = StartApp.visibleTexts(activity.getWindow().getDecorView());
        // One entry from each list: painting_list, copys_list and user_list.
        assertTrue(texts.toString(), texts.contains("荷花写生") && texts.contains("临摹荷花") && texts.contains("荷花画家"));
    }

    @Test
    public void anEmptyBoxSearchesNothing() {
        server.server.respond("AndroidApi/mtx_search.php?m=search_hot", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":[]}");
        // Empty hot list and nothing typed in the box.
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Ensures the start-up request has finished before the action fires.
        server.awaitRequest("AndroidApi/mtx_search.php?m=search_hot");
        EditText et = (EditText) activity.findViewById(R.id.et);
        shadowOf(activity).setCurrentFocus(et); // the box the person typed in

        // The search action fires on an empty box.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Gives any request time to happen before asserting that none did.
        StubServerRule.settle(500);

        assertEquals(null, server.request("AndroidApi/other.php?m=search"));
    }

    /** Searches "荷花" in the search screen, with one draw, one work and one user found. */
    static SearchActivity search(StubServerRule server) {
        server.server.respond("AndroidApi/mtx_search.php?m=search_hot", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":[]}");
        server.server.respond("AndroidApi/other.php?m=search", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{"
                + "\"painting_list\":[{\"id\":\"5\",\"title\":\"荷花写生\",\"thumb\":\"\",\"introduce\":\"池边\"}],"
                + "\"copys_list\":[{\"id\":\"8\",\"title\":\"临摹荷花\",\"thumb\":\"\"}],"
                + "\"user_list\":[{\"userid\":\"7\",\"nickname\":\"荷花画家\",\"portrait\":\"\",\"iscard\":\"0\",\"groups\":[]}]}}");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Same ordering as the empty-box test: the hot-search call completes before typing.
        server.awaitRequest("AndroidApi/mtx_search.php?m=search_hot");
        EditText et = (EditText) activity.findViewById(R.id.et);
        et.setText("荷花");
        shadowOf(activity).setCurrentFocus(et); // the box the person typed in
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // All three kinds must be visible before the activity is returned.
        StubServerRule.waitFor("the three kinds of result", () -> StartApp.visibleTexts(activity.getWindow().getDecorView())
                .containsAll(Arrays.asList("荷花写生", "临摹荷花", "荷花画家")));
        return activity;
    }
}
