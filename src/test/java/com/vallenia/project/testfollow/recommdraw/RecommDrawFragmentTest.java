/*
 * Checks the painting recommendations tab: it shows the user answered for painting_user in
 * RecommAttActivityTest.open, its follow icon sends a follow request with the signed-in and
 * recommended user ids and shows a confirmation toast, and clicking the row opens that user's
 * detail screen.
 */
package com.vallenia.project.testfollow.recommdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testfollow.RecommAttActivity;
import com.vallenia.project.testfollow.RecommAttActivityTest;
import com.vallenia.project.testuser.UserDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecommDrawFragmentTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void listsTheRecommendedPaintersFollowsAndOpensOne() {
        RecommAttActivity recomm = RecommAttActivityTest.open(server);
        // The painting tab's view, found by its fragment class.
        View page = RecommAttActivityTest.page(recomm, RecommDrawFragment.class);
        // Nickname and group name of user 21 from the painting_user answer.
        assertTrue(StartApp.visibleTexts(page).containsAll(java.util.Arrays.asList("画谱推荐人", "山水")));

        page.findViewById(R.id.attention_iv).performClick();
        // The follow is taken as done once the latest toast shows this text.
        StubServerRule.waitFor("the follow", () -> "已关注".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已关注", ShadowToast.getTextOfLatestToast());
        StubServer.Request follow = server.awaitRequest("AndroidApi/other.php?m=follow");
        // userid is the signed-in 42 from AttDynamicsActivityTest.open; tuserid is the recommended
        // user 21.
        assertEquals("42", follow.param("userid"));
        assertEquals("21", follow.param("tuserid"));

        // fl_content is the row body; its click must start UserDetailActivity with id 21.
        page.findViewById(R.id.fl_content).performClick();
        Intent started = shadowOf(recomm).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("21", started.getStringExtra("id"));
    }
}
