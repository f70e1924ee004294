/*
 * Robolectric tests of HuagaDetailActivity2, the detail screen of a folder. folderClickFromHome
 * stubs the index with one folder, clicks that folder's picture on the home list and returns the
 * started intent. The tests build the detail screen from that intent and check that the folder's
 * own texts come with it, while its draws come from favorites_count_list. They also cover a
 * refresh that returns no draws, a refresh after an edit, and a screen opened with no folder,
 * which finishes.
 */
package com.vallenia.project.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testfind.Home2Activity;
import com.vallenia.project.widget.recyclerview.EasyRecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HuagaDetailActivity2Test {

    @Rule
    public StubServerRule server = new StubServerRule(new File("stubs/server/data"));

    /** The home page's folder list: a click on the folder's picture opens its detail. */
    static Intent folderClickFromHome(StubServerRule server) {
        // Unlike the home page stub, this folder has an introduce field, which the detail screen
        // is expected to show.
        server.server.respond("AndroidApi/art_index.php?m=index", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{"
                + "\"banner_list\":{\"banner\":[],\"dynamicimg\":\"\",\"hotimg\":\"\",\"darenimg\":\"\",\"copysimg\":\"\","
                + "\"highlightsimg\":\"\"},\"favorites_list\":[{\"id\":\"7\",\"userid\":\"3\",\"nickname\":\"画家甲\","
                + "\"name\":\"山水画夹\",\"number\":\"5\",\"thumb\":\"\",\"introduce\":\"水墨习作\"}]}}");
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class).setup().get();
        EasyRecyclerView rv = (EasyRecyclerView) home.findViewById(R.id.homepage_rv);
        // The folder is read at adapter position 1, not 0. The test waits until that row is bound
        // before clicking it.
        StubServerRule.waitFor("the folder", () -> rv.getRecyclerView().findViewHolderForAdapterPosition(1) != null);
        rv.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void showsTheFolderAndTheDrawsTheServerSent() {
        server.server.respond("AndroidApi/favorites.php?m=favorites_count_list", "{\"errorCode\":\"0\",\"errorMsg\":\"\","
                + "\"data\":{\"list\":[{\"id\":\"21\",\"userid\":\"3\",\"nickname\":\"画家甲\",\"title\":\"远山\",\"thumb\":\"\"}]}}");
        Intent intent = folderClickFromHome(server);
        // Clearing the requests leaves only the detail screen's own requests for the check on the
        // id parameter.
        server.server.clearRequests();

        HuagaDetailActivity2 detail = Robolectric.buildActivity(HuagaDetailActivity2.class, intent).setup().get();
        StubServerRule.waitFor("the folder's draws", () -> StartApp.visibleTexts(detail.getWindow().getDecorView())
                .contains("远山"));

        // The draws request asks for the folder's id, 7, which came through the intent.
        assertEquals("7", server.request("AndroidApi/favorites.php?m=favorites_count_list").param("id"));
        List<String> texts = StartApp.visibleTexts(detail.getWindow().getDecorView());
        // The header "画夹", the folder name, nickname and introduction, and the draw title must all
        // be visible.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("画夹", "山水画夹", "画家甲", "水墨习作", "远山")));
    }

    @Test
    public void aRefreshThatFindsTheFolderEmptyShowsNoDraws() {
        // Builds ten comma-separated draws. For i = 3 the entry has id "23" and title "远山3", and
        // the first entry has no leading comma.
        StringBuilder draws = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            draws.append(i == 0 ? "" : ",").append("{\"id\":\"2").append(i).append("\",\"userid\":\"3\",\"nickname\":\"画家甲\","
                    + "\"title\":\"远山").append(i).append("\",\"thumb\":\"\"}");
        }
        server.server.respond("AndroidApi/favorites.php?m=favorites_count_list", "{\"errorCode\":\"0\",\"errorMsg\":\"\","
                + "\"data\":{\"list\":[" + draws + "]}}");
        HuagaDetailActivity2 detail = Robolectric.buildActivity(HuagaDetailActivity2.class, folderClickFromHome(server))
                .setup().get();
        StubServerRule.waitFor("the folder's draws", () -> StartApp.visibleTexts(detail.getWindow().getDecorView())
                .contains("远山0"));
        // Only the first load has asked for draws so far.
        assertEquals(1, server.requests("AndroidApi/favorites.php?m=favorites_count_list").size());
        // Re-stubbing before the refresh makes it receive an empty list. The swipe layout's
        // mListener is then fetched and called directly, as a pull gesture would call it.
        server.server.respond("AndroidApi/favorites.php?m=favorites_count_list",
                "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"list\":\"\"}}");

        ((SwipeRefreshLayout.OnRefreshListener) StubServerRule.stored(
                detail.findViewById(R.id.easyrecyclerview_swipe), "mListener")).onRefresh();

        // The old draws must disappear, which shows that the empty answer cleared the list.
        StubServerRule.waitFor("the emptied folder", () -> !StartApp.visibleTexts(detail.getWindow().getDecorView())
                .contains("远山0"));
        // The folder's header stays on screen when the list becomes empty.
        assertTrue(StartApp.visibleTexts(detail.getWindow().getDecorView()).contains("山水画夹"));
    }

    @Test
    public void aRefreshAfterAnEditKeepsTheEditedNameAndIntro() {
        server.server.respond("AndroidApi/favorites.php?m=favorites_count_list", "{\"errorCode\":\"0\",\"errorMsg\":\"\","
                + "\"data\":{\"list\":[{\"id\":\"21\",\"userid\":\"3\",\"nickname\":\"画家甲\",\"title\":\"远山\",\"thumb\":\"\"}]}}");
        // Signs in as user 3, the same id as the folder's userid.
        server.signIn("3", "画家甲");
        HuagaDetailActivity2 detail = Robolectric.buildActivity(HuagaDetailActivity2.class, folderClickFromHome(server))
                .setup().get();
        StubServerRule.waitFor("the folder's draws", () -> StartApp.visibleTexts(detail.getWindow().getDecorView())
                .contains("远山"));
        detail.findViewById(R.id.tv_edit).performClick();
        // The edit button starts an activity for result, and its intent is needed to deliver the
        // result back.
        Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;
        // The result supplies a new name and a new introduction, as an edit screen would return
        // them.
        shadowOf(detail).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("name", "花鸟画夹").putExtra("introduce", "工笔习作"));
        // The refresh answer has a different draw, "近水", so the wait can tell that the refresh has
        // finished.
        server.server.respond("AndroidApi/favorites.php?m=favorites_count_list", "{\"errorCode\":\"0\",\"errorMsg\":\"\","
                + "\"data\":{\"list\":[{\"id\":\"22\",\"userid\":\"3\",\"nickname\":\"画家甲\",\"title\":\"近水\",\"thumb\":\"\"}]}}");

        ((SwipeRefreshLayout.OnRefreshListener) StubServerRule.stored(
                detail.findViewById(R.id.easyrecyclerview_swipe), "mListener")).onRefresh();

        StubServerRule.waitFor("the refreshed draws", () -> StartApp.visibleTexts(detail.getWindow().getDecorView())
                .contains("近水"));
        List<String> texts = StartApp.visibleTexts(detail.getWindow().getDecorView());
        // After the refresh the header still shows the edited name and introduction, not the
        // values from the original intent.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("花鸟画夹", "工笔习作")));
    }

    @Test
    public void withoutAFolderItCloses() {
        // Without an intent extra there is no folder, and the screen finishes during setup.
        Activity detail = Robolectric.buildActivity(HuagaDetailActivity2.class).setup().get();

        assertTrue(detail.isFinishing());
    }
}
