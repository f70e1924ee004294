/*
 * Tests another user's activity entry. With isactivity turned on in the profile, tapping the entry
 * starts the activity list. That list loads the user's activity page, and its showActive bridge
 * call starts the page for a single activity. A second test checks that an empty user id makes the
 * list finish during onCreate alone.
 */
package com.vallenia.project.testpersonalcenter.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testuser.UserDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FindOtherExerciseActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void anotherUsersActivityEntryListsTheActivitiesAndOpensOne() throws Exception {
        // No user signs in, so the viewer is not this profile's owner. The isactivity flag is
        // switched to true so the entry opens the list.
        UserDetailActivity user = EnterpriseRecruitActivityTest.user(server, "10007", "\"isactivity\":false", "\"isactivity\":true");
        user.findViewById(R.id.ll_activity).performClick();
        FindOtherExerciseActivity list = Robolectric.buildActivity(FindOtherExerciseActivity.class,
                shadowOf(user).getNextStartedActivity()).setup().get();

        assertEquals("活动", ((TextView) list.findViewById(R.id.tv_toolbar_title)).getText().toString());
        // This URL is asserted right after setup without a wait, unlike the single-activity page
        // below.
        assertEquals("http://web.example/u/onlyActivityList/10007",
                shadowOf(EnterpriseRecruitActivityTest.webView(list)).getLastLoadedUrl());
        // The id "22" passed by the page ends up in the URL of the activity page.
        Intent started = EnterpriseRecruitActivityTest.js(list, "showActive", "22");

        // The activity is built from the intent the bridge call started, so the extras set by the
        // list reach it.
        FindExerciseActivity exercise = Robolectric.buildActivity(FindExerciseActivity.class, started).setup().get();
        WebView wv = (WebView) exercise.findViewById(R.id.wv);
        StubServerRule.waitFor("the activity page", () -> shadowOf(wv).getLastLoadedUrl() != null);
        assertEquals("活动", ((TextView) exercise.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("http://web.example/u/activityShow/22", shadowOf(wv).getLastLoadedUrl());
    }

    @Test
    public void anEmptyUserIdClosesTheList() {
        // Only create() runs, so the finish has to happen inside onCreate when the id is empty.
        FindOtherExerciseActivity list = Robolectric.buildActivity(FindOtherExerciseActivity.class,
                new Intent().putExtra("id", "")).create().get();

        assertTrue(list.isFinishing());
    }
}
