/*
 * Checks the drawing feed, the first tab of HomeActivity, against one canned painting_index reply.
 * That reply fills the drawings list, the banner and the albums list. open() registers it along
 * with the update check, starts the home screen, and waits until a drawing title and an album name
 * are both visible. The tests then check what is shown and the page requested, and that the web
 * banner and the search field open their screens.
 */
package com.vallenia.project.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.ui.search.SearchActivity;
import com.vallenia.project.ui.web.WebViewActivity;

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
public class FragmentDrawTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The drawing feed is the first tab of the home screen. */
    private HomeActivity open() {
        // One reply feeds all three parts of the tab: a drawing titled 春山图, a banner of type 4
        // that carries a weburl, and an album named 山水画夹.
        server.server.respond("AndroidApi/painting.php?m=painting_index", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{"
                + "\"painting_list\":[{\"id\":\"11\",\"title\":\"春山图\",\"nickname\":\"画家甲\",\"thumb\":\"\"}],"
                + "\"banner_list\":{\"banner\":[{\"id\":\"1\",\"type\":\"4\",\"weburl\":\"http://web.example/fair\","
                + "\"images\":\"\"}]},"
                + "\"favorites_list\":[{\"id\":\"7\",\"userid\":\"3\",\"nickname\":\"测试画家\",\"name\":\"山水画夹\","
                + "\"number\":\"5\",\"thumb\":\"\"}]}}");
        // The home screen also asks for updata at start, so that reply is registered before the
        // activity is built.
        server.server.respond("AndroidApi/other.php?m=updata", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"versioncode\":\"1\"}}");
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Both texts are awaited, because the feed and the album list are shown only once the
        // reply has been handled.
        StubServerRule.waitFor("the drawings and albums", () -> StartApp.visibleTexts(activity.getWindow().getDecorView())
                .containsAll(Arrays.asList("春山图", "山水画夹")));
        return activity;
    }

    @Test
    public void showsTheDrawingsAndAlbumsTheServerSent() {
        HomeActivity activity = open();

        List<String> texts = StartApp.visibleTexts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("春山图"));
        assertTrue(texts.toString(), texts.contains("山水画夹"));
        // The feed's first request asks for page 1.
        assertEquals("1", server.request("AndroidApi/painting.php?m=painting_index").param("page"));
    }

    @Test
    public void webBannerOpensItsPageAndSearchOpensSearch() {
        HomeActivity activity = open();
        View banner = activity.findViewById(R.id.banner);
        // R.id.iv is looked up inside the banner view, so the tap lands on the banner image and
        // not on some other image with the same id.
        banner.findViewById(R.id.iv).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://web.example/fair", web.getStringExtra("url"));
        // The banner's web page opens with the title 画坊, which is not part of the reply, along
        // with the banner's weburl as url.
        assertEquals("画坊", web.getStringExtra("title"));

        // The search field is looked up inside the drawing title bar, which keeps the lookup to
        // that bar.
        activity.findViewById(R.id.v_fragment_draw_title_bar).findViewById(R.id.tv_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
