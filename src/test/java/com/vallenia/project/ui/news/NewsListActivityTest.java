/*
 * Robolectric test of the knowledge list, opened from the more link of the home page's knowledge
 * block. The test waits for the stubbed item and checks that the first request asked for page 1
 * and that the title and input time are shown. It then taps the item and checks that the detail
 * screen is started with the item's id as a string extra. openKnowledge, which the detail test
 * also uses, builds the main screen with a stubbed home page and scrolls its knowledge block into
 * view.
 */
package com.vallenia.project.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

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

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NewsListActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void opensFromTheMoreNewsLinkListsTheKnowledgeAndOpensOne() {
        server.server.respond("AndroidApi/knowledge.php?m=knowledge_list", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":["
                + "{\"id\":\"12\",\"title\":\"如何调出青绿\",\"thumb\":\"\",\"content\":\"石青石绿\",\"inputtime\":\"2024-05-01\"}]}");
        // The home page's own knowledge item has id 5 and the list's item has id 12, so the id
        // checked on the started detail proves it came from the list.
        Home2Activity home = openKnowledge(server, "{\"id\":\"5\",\"title\":\"展览公告\",\"thumb\":\"\",\"content\":\"下周开展\"}");
        home.findViewById(R.id.knowledge_view).findViewById(R.id.whole_tv).performClick();

        NewsListActivity activity = Robolectric.buildActivity(NewsListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        StubServerRule.waitFor("the knowledge list", () -> StartApp.visibleTexts(activity.getWindow().getDecorView())
                .contains("如何调出青绿"));

        StubServer.Request request = server.awaitRequest("AndroidApi/knowledge.php?m=knowledge_list");
        assertEquals("1", request.param("page"));
        List<String> texts = StartApp.visibleTexts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("如何调出青绿") && texts.contains("2024-05-01"));

        // Clicks the first ll_content found in the view tree, which here is the only list item.
        activity.findViewById(R.id.ll_content).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("12", started.getStringExtra("id"));
    }

    /** The main screen with the stand-in's home page showing the given knowledge item in its knowledge block. */
    static Home2Activity openKnowledge(StubServerRule server, String news) {
        server.server.respond("AndroidApi/other.php?m=updata", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"versioncode\":\"1\"}}");
        // The news argument is spliced into the knowledge_list array as is, so it must be a
        // complete JSON object. Banners and favorites are left empty.
        server.server.respond("AndroidApi/art_index.php?m=index", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{"
                + "\"banner_list\":{\"banner\":[],\"dynamicimg\":\"\",\"hotimg\":\"\",\"darenimg\":\"\",\"copysimg\":\"\","
                + "\"highlightsimg\":\"\"},\"favorites_list\":[],\"knowledge_list\":[" + news + "]}}");
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class).setup().get();
        // The dynamic layout's presence is taken as the sign that the home page response has been
        // rendered.
        StubServerRule.waitFor("the home page", () -> home.findViewById(R.id.dynamic_layout) != null);
        RecyclerView rv = ((EasyRecyclerView) home.findViewById(R.id.homepage_rv)).getRecyclerView();
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1); // down to the blocks below the feed
        // findViewById returns null until the block's row is bound, and isShown also requires
        // every ancestor to be visible.
        StubServerRule.waitFor("the home page's knowledge", () -> home.findViewById(R.id.knowledge_view) != null
                && home.findViewById(R.id.knowledge_view).isShown());
        return home;
    }
}
