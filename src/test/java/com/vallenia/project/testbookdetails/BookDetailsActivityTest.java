/*
 * Robolectric test of the two-tab drawing list opened for a class. An intent built as the classify
 * page builds it makes each tab ask the painting endpoint for page 1 of class "4": one tab with no
 * choice and one with choice "examine". The test waits until both tabs' adapters hold the two
 * stubbed drawings, checks their texts and the two requests, then taps the second row of the first
 * tab and expects the drawing detail screen with that drawing's id.
 */
package com.vallenia.project.testbookdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.widget.recyclerview.EasyRecyclerView;
import com.vallenia.project.widget.recyclerview.adapter.RecyclerArrayAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BookDetailsActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Needs the tab's view to exist, so it is only called after the fragments have been created.
     */
    private static EasyRecyclerView list(Fragment tab) {
        return (EasyRecyclerView) tab.getView().findViewById(R.id.rv);
    }

    @Test
    public void bothTabsListTheDrawingsOfTheClassTheyWereOpenedFor() {
        // One answer serves both tabs' requests, so each tab must show the same two drawings.
        server.server.respond("AndroidApi/painting.php?m=painting", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":["
                + "{\"id\":\"7\",\"userid\":\"3\",\"title\":\"春山\",\"fication\":\"山水\",\"nickname\":\"老王\",\"issell\":\"0\"},"
                + "{\"id\":\"8\",\"userid\":\"4\",\"title\":\"秋水\",\"fication\":\"山水\",\"nickname\":\"老李\",\"issell\":\"0\"}]}");
        // as the classify page's paintClass(fication, category) opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailsActivity.class);
        // Every request must then carry fication "4" from these extras.
        intent.putExtra("isFlag", true);
        intent.putExtra("category", "fication");
        intent.putExtra("fication", "4");

        BookDetailsActivity activity = Robolectric.buildActivity(BookDetailsActivity.class, intent).setup().get();
        // Waits for exactly two tabs whose adapters each count two items, since the lists fill
        // asynchronously after the answers.
        StubServerRule.waitFor("both tabs to list the two drawings", () -> {
            List<Fragment> tabs = activity.getSupportFragmentManager().getFragments();
            return tabs.size() == 2 && tabs.stream().allMatch(
                    tab -> ((RecyclerArrayAdapter<?>) list(tab).getRecyclerView().getAdapter()).getCount() == 2);
        });

        assertTrue(StartApp.visibleTexts(activity.getWindow().getDecorView()).contains("热门"));
        for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            List<String> texts = StartApp.visibleTexts(tab.getView());
            assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("春山", "老王", "秋水", "老李")));
        }
        List<StubServer.Request> sent = server.requests("AndroidApi/painting.php?m=painting");
        // One request per tab: two tabs give exactly two requests, both for page 1.
        assertEquals(2, sent.size());
        for (StubServer.Request request : sent) {
            assertEquals("4", request.param("fication"));
            assertEquals("1", request.param("page"));
        }
        // The tabs differ only in choice: one request leaves it out and the other sends "examine".
        assertTrue(sent.stream().anyMatch(r -> r.param("choice") == null));
        assertTrue(sent.stream().anyMatch(r -> "examine".equals(r.param("choice"))));

        // Position 1 in the first tab is the second drawing in the answer, id "8".
        View second = list(activity.getSupportFragmentManager().getFragments().get(0)).getRecyclerView()
                .findViewHolderForAdapterPosition(1).itemView;
        second.findViewById(R.id.ll_content).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrawDetailActivity.class.getName(), started.getComponent().getClassName());
        // The detail screen gets the tapped row's id, "8", not its position.
        assertEquals("8", started.getStringExtra("id"));
    }
}
