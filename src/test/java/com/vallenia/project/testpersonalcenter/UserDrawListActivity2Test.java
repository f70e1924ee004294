/*
 * Checks a user's drawing list. With the signed-in user's own id in the intent, the title uses the
 * given username and the stubbed paintings appear with their titles in book brackets. The request
 * must carry that user id, and the visible release button starts SendDrawActivity with the add
 * page URL. A second test swaps the stub to an empty data string and shows the list again by
 * pausing and resuming, expecting the drawing to vanish, which requires the list to be refetched
 * on resume. For another user's id the release button is hidden, and an intent without extras
 * makes the screen finish during create.
 */
package com.vallenia.project.testpersonalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.ui.draw.SendDrawActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UserDrawListActivity2Test {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void theOwnerSeesTheDrawingsAndMayPublishOne() {
        server.signIn("42", "小明");
        server.server.respond("AndroidApi/painting.php?m=painting", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":"
                + "[{\"id\":\"7\",\"userid\":\"42\",\"title\":\"春山图\",\"thumb\":\"\"}]}");
        // as the user page's "more" opens it
        UserDrawListActivity2 activity = Robolectric.buildActivity(UserDrawListActivity2.class,
                new Intent().putExtra("userid", "42").putExtra("username", "小明")).setup().get();
        // The drawings arrive after the request is answered, so the test waits for the bracketed
        // title before asserting.
        StubServerRule.waitFor("the drawings", () -> StartApp.visibleTexts(activity.findViewById(R.id.rv)).contains("《春山图》"));

        // The title joins the username extra with a fixed suffix.
        assertEquals("小明的画谱", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        List<String> texts = StartApp.visibleTexts(activity.findViewById(R.id.rv));
        assertTrue(texts.toString(), texts.contains("《春山图》"));
        assertEquals("42", server.request("AndroidApi/painting.php?m=painting").param("userid"));

        // Visible here because the userid extra matches the signed-in user; the last test expects
        // it hidden for id 7.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_release).getVisibility());
        activity.findViewById(R.id.tv_release).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendDrawActivity.class.getName(), send.getComponent().getClassName());
        // The release intent carries the add page as its url extra.
        assertEquals("http://test-mall.shop.example/painting_add", send.getStringExtra("url"));
    }

    @Test
    public void drawingsThatAreGoneLeaveTheListWhenItShowsAgain() {
        server.signIn("42", "小明");
        server.server.respond("AndroidApi/painting.php?m=painting", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":"
                + "[{\"id\":\"7\",\"userid\":\"42\",\"title\":\"春山图\",\"thumb\":\"\"}]}");
        // Keeping the controller lets the test drive the lifecycle of the same activity after
        // setup.
        org.robolectric.android.controller.ActivityController<UserDrawListActivity2> controller = Robolectric.buildActivity(
                UserDrawListActivity2.class, new Intent().putExtra("userid", "42").putExtra("username", "小明")).setup();
        UserDrawListActivity2 activity = controller.get();
        StubServerRule.waitFor("the drawings", () -> StartApp.visibleTexts(activity.findViewById(R.id.rv)).contains("《春山图》"));

        // the drawing is deleted elsewhere, and the list shows again
        server.server.respond("AndroidApi/painting.php?m=painting", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":\"\"}");
        // Pausing and resuming the same instance means the stale drawing is already on screen when
        // the list shows again.
        controller.pause().resume();
        StubServerRule.waitFor("the list without the drawing",
                () -> !StartApp.visibleTexts(activity.findViewById(R.id.rv)).contains("《春山图》"));
    }

    @Test
    public void anotherUsersListHasNoPublishingAndNoUserClosesIt() {
        // Nobody is signed in here and the id is another user's, so the test expects no
        // publishing.
        UserDrawListActivity2 other = Robolectric.buildActivity(UserDrawListActivity2.class,
                new Intent().putExtra("userid", "7").putExtra("username", "画家甲")).setup().get();
        assertEquals(View.GONE, other.findViewById(R.id.tv_release).getVisibility());

        // Only create runs, since the screen is expected to finish at once without a userid; setup
        // would carry on through start and resume.
        UserDrawListActivity2 none = Robolectric.buildActivity(UserDrawListActivity2.class).create().get();
        assertTrue(none.isFinishing());
    }
}
