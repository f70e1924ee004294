/*
 * Checks the list of people who liked a work, reached by clicking the like count on the detail
 * page that OpusDetailActivityTest.open loads. The first test registers one liker, replays the
 * started intent, and asserts that the title carries the work's content and that the request names
 * work 61 and its owner 5. The second test shows that an "opusId" extra alone makes the screen
 * close.
 */
package com.vallenia.project.ui.opus;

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

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OpusLikeListActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void showsWhoLikedTheWork() {
        // Registered before the detail page opens, so the list has its one liker (user 7) ready.
        server.server.respond("AndroidApi/other.php?m=was_zambialist", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":[{"
                + "\"userid\":\"7\",\"nickname\":\"小李\",\"iscard\":\"0\",\"groups\":[\"画家\"]}]}");
        OpusDetailActivity detail = OpusDetailActivityTest.open(server);
        detail.findViewById(R.id.ll_like_num).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        // Drops the detail page's requests, so the lookup below finds only the list's call.
        server.server.clearRequests();
        OpusLikeListActivity list = Robolectric.buildActivity(OpusLikeListActivity.class, intent).setup().get();
        StubServerRule.waitFor("the likes", () -> StartApp.visibleTexts(list.getWindow().getDecorView()).contains("小李"));

        List<String> texts = StartApp.visibleTexts(list.getWindow().getDecorView());
        // The title joins a fixed prefix with the work's content, which reaches the list through
        // the intent.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("点赞 - 临摹一幅", "小李")));
        StubServer.Request request = server.request("AndroidApi/other.php?m=was_zambialist");
        // newsid is the work id and tuserid is its owner, both taken from the intent the detail
        // page built.
        assertEquals("61", request.param("newsid"));
        assertEquals("5", request.param("tuserid"));
    }

    @Test
    public void withoutTheWorkItCloses() {
        // Only "opusId" is given, without the rest of the work, and the screen finishes during
        // setup.
        OpusLikeListActivity list = Robolectric.buildActivity(OpusLikeListActivity.class,
                new Intent().putExtra("opusId", "61")).setup().get();

        assertTrue(list.isFinishing());
    }
}
