/*
 * Tests the splash screen on a later run. Each test first answers the mtx_index start request with
 * an advert, with no advert, or with an advert that has no picture. When an advert is shown, a tap
 * opens it in StartAdverActivity and stops the timed jump to the main screen. Without a usable
 * advert the screen starts Home2Activity and finishes. A stored user is also refreshed from
 * user.php during startup.
 */
package com.vallenia.project.ui.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.test.StartAdverActivity;
import com.vallenia.project.testfind.Home2Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** A later run: the guide has been seen; the intro opens the splash. */
    private StartActivity open() {
        // Setting isFirstLogin to false makes StartActivity skip the first-run guide. commit
        // writes the value before the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("mtx", Context.MODE_PRIVATE).edit()
                .putBoolean("isFirstLogin", false).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartActivity.class);
        return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheAdvertTheServerSentAndATapOpensIt() {
        server.server.respond("AndroidApi/mtx_index.php?m=start", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{"
                + "\"images\":\"https://api.artapp.example/ad/spring.jpg\",\"url\":\"http://web.example/spring\","
                + "\"title\":\"春季画展\"}}");
        StartActivity activity = open();
        // The advert reply arrives asynchronously; the skip bar ll_skip becomes visible once the
        // advert is shown.
        StubServerRule.waitFor("the advert", () -> activity.findViewById(R.id.ll_skip).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_skip).getVisibility());

        // Tapping the picture iv starts StartAdverActivity and carries the advert's url and title
        // as extras.
        activity.findViewById(R.id.iv).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartAdverActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://web.example/spring", started.getStringExtra("url"));
        assertEquals("春季画展", started.getStringExtra("title"));
        // After waiting 4 s, no second activity has been started, so tapping the advert must
        // cancel the timed jump to the main screen.
        StubServerRule.settle(4000);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutAnAdvertTheMainScreenOpensAfterASecond() {
        // errorCode "1" with empty data means there is no advert, so the skip bar stays GONE.
        server.server.respond("AndroidApi/mtx_index.php?m=start", "{\"errorCode\":\"1\",\"errorMsg\":\"\",\"data\":\"\"}");
        StartActivity activity = open();
        // peek leaves the intent queued, so getNextStartedActivity below still returns it.
        StubServerRule.waitFor("the main screen", () -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(View.GONE, activity.findViewById(R.id.ll_skip).getVisibility());
        assertEquals(Home2Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAdvertWithoutAPictureStillOpensTheMainScreen() {
        // The images field is empty while url and title are set, and this case must still reach
        // the main screen.
        server.server.respond("AndroidApi/mtx_index.php?m=start", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{"
                + "\"images\":\"\",\"url\":\"http://web.example/spring\",\"title\":\"春季画展\"}}");
        StartActivity activity = open();
        StubServerRule.waitFor("the main screen", () -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(Home2Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStoredUserIsRefreshedFromTheServer() {
        // signIn stores user 42 locally. The user.php reply then returns a new nickname for that
        // id.
        server.signIn("42", "小明");
        server.server.respond("AndroidApi/user.php?m=change", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":"
                + "{\"userid\":\"42\",\"nickname\":\"新名字\",\"groups\":[]}}");
        open();
        // The wait ends once GlobalInfoManager holds the nickname from the reply in place of the
        // stored one.
        StubServerRule.waitFor("the refreshed user", () -> "新名字".equals(com.vallenia.project.manager.GlobalInfoManager.getUserInfo(
                RuntimeEnvironment.getApplication()).getNickname()));

        assertEquals("42", server.request("AndroidApi/user.php?m=change").param("userid"));
        assertEquals("新名字", com.vallenia.project.manager.GlobalInfoManager.getUserInfo(
                RuntimeEnvironment.getApplication()).getNickname());
    }
}
