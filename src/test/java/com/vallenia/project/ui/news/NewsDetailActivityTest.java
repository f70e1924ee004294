/*
 * Robolectric test of the news detail screen. One test reaches the screen from the knowledge block
 * of the main screen's home page. It checks the id sent, the toolbar title and the HTML loaded
 * into the web view, all taken from the stubbed content. The other test starts the screen with no
 * id and expects it to finish during setup.
 */
package com.vallenia.project.ui.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testfind.Home2Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void newsItemOpensTheDetailWhichShowsWhatTheServerSent() {
        server.server.respond("AndroidApi/knowledge.php?m=knowledge_content", "{\"errorCode\":\"0\",\"errorMsg\":\"\","
                + "\"data\":{\"id\":\"5\",\"title\":\"展览公告\",\"content\":\"<p>下周开展</p>\"}}");
        // Shared helper from the list test; it stubs the home page with this one knowledge item
        // and scrolls until the block shows.
        Home2Activity home = NewsListActivityTest.openKnowledge(server, "{\"id\":\"5\",\"title\":\"展览公告\",\"thumb\":\"\"}");
        home.findViewById(R.id.knowledge_view).findViewById(R.id.ll_container).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();

        NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class, started).setup().get();
        TextView title = (TextView) activity.findViewById(R.id.tv_toolbar_title);
        StubServerRule.waitFor("the news", () -> "展览公告".equals(title.getText().toString()));

        assertEquals("5", server.request("AndroidApi/knowledge.php?m=knowledge_content").param("id"));
        assertEquals("展览公告", title.getText().toString());
        // The web view is the first child of the container. endsWith lets the screen put markup
        // before the content but not after it.
        assertTrue(shadowOf((WebView) ((ViewGroup) activity.findViewById(R.id.fl_wv)).getChildAt(0)).getLastLoadDataWithBaseURL().data.endsWith("<p>下周开展</p>"));
    }

    @Test
    public void withoutAnIdTheScreenCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class);
        assertTrue(Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get().isFinishing());
    }
}
