/*
 * Tests another user's recruit entry. With isresume turned on in the profile, tapping the recruit
 * entry starts the other-user job list. That list loads that user's job page, and its newJobshow
 * bridge call starts the job screen with a title and the job id.
 */
package com.vallenia.project.testpersonalcenter.recruit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
public class FindOtherRecruitActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void anotherUsersRecruitEntryListsTheJobsAndOpensOne() throws Exception {
        // No sign-in and isresume true: this combination makes the recruit entry open the
        // other-user list rather than a message.
        UserDetailActivity user = EnterpriseRecruitActivityTest.user(server, "10007", "\"isresume\":false", "\"isresume\":true");
        user.findViewById(R.id.ll_recruit).performClick();
        FindOtherRecruitActivity list = Robolectric.buildActivity(FindOtherRecruitActivity.class,
                shadowOf(user).getNextStartedActivity()).setup().get();

        assertEquals("招聘", ((TextView) list.findViewById(R.id.tv_toolbar_title)).getText().toString());
        assertEquals("http://web.example/u/onlyJobList/10007",
                shadowOf(EnterpriseRecruitActivityTest.webView(list)).getLastLoadedUrl());
        // The page passes only "31". The title extra checked below is added by the list screen
        // itself.
        Intent job = EnterpriseRecruitActivityTest.js(list, "newJobshow", "31");
        assertEquals(FindRecruitActivity.class.getName(), job.getComponent().getClassName());
        assertEquals("招聘中心", job.getStringExtra("title"));
        assertEquals("31", job.getStringExtra("id"));
    }
}
