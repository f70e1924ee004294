/*
 * Checks the feed's first tab, the followed users' draws: it shows the single draw answered in
 * AttDynamicsActivityTest.open, a like click sends the draw and user ids and raises the count, and
 * a row click opens the draw's detail screen with its id. The test runs these steps in order on
 * one feed.
 */
package com.vallenia.project.testfollow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AttDynamicsHuagaFragmentTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void showsTheDrawsOfFollowedUsersLikesAndOpensThem() {
        AttDynamicsActivity feed = AttDynamicsActivityTest.open(server);
        // findViewById returns the first match, which is the row of the only draw in open's
        // answer; it is fetched before the like changes the view.
        View row = feed.findViewById(R.id.ll_layout);
        // Author, title in 《》 and like count 12 from the painting_activity answer.
        assertTrue(StartApp.visibleTexts(feed.findViewById(R.id.vp)).containsAll(java.util.Arrays.asList("画友甲", "《荷花》", "12")));

        feed.findViewById(R.id.layout_zannum).performClick();
        // 12 likes from open plus this one gives 13; the request is read only after the count
        // reaches it.
        StubServerRule.waitFor("the like", () -> "13".equals(((TextView) feed.findViewById(R.id.tv_zannum)).getText().toString()));
        StubServer.Request like = server.request("AndroidApi/other.php?m=zambia");
        // newsid is the draw id 31 and userid the signed-in id 42, both set up in
        // AttDynamicsActivityTest.open.
        assertEquals("31", like.param("newsid"));
        assertEquals("42", like.param("userid"));
        assertEquals("13", ((TextView) feed.findViewById(R.id.tv_zannum)).getText().toString());

        // The row click must start DrawDetailActivity with the draw id as the "id" extra.
        row.performClick();
        Intent started = shadowOf(feed).getNextStartedActivity();
        assertEquals(DrawDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("31", started.getStringExtra("id"));
    }
}
