/*
 * Tests a job opened from another user's job list. The job page loads the job by id and hides its
 * edit button, because no one is signed in. Its lockResume and showOther bridge calls carry the
 * user id on to the screens they start.
 */
package com.vallenia.project.testpersonalcenter.recruit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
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
public class FindRecruitActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void aJobFromAnotherUsersRecruitPageShowsWithoutEditing() throws Exception {
        // This is the same path as the other-user recruit test, so the job screen gets the intent
        // built by that list.
        UserDetailActivity user = EnterpriseRecruitActivityTest.user(server, "10007", "\"isresume\":false", "\"isresume\":true");
        user.findViewById(R.id.ll_recruit).performClick();
        FindOtherRecruitActivity other = Robolectric.buildActivity(FindOtherRecruitActivity.class,
                shadowOf(user).getNextStartedActivity()).setup().get();
        FindRecruitActivity job = Robolectric.buildActivity(FindRecruitActivity.class,
                EnterpriseRecruitActivityTest.js(other, "newJobshow", "31")).setup().get();
        WebView wv = (WebView) job.findViewById(R.id.wv);
        StubServerRule.waitFor("the job page", () -> shadowOf(wv).getLastLoadedUrl() != null);

        assertEquals("招聘中心", ((TextView) job.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("http://web.example/u/newJobshow/31", shadowOf(wv).getLastLoadedUrl());
        // The edit button stays hidden when the viewer is not the job's owner.
        assertEquals(View.GONE, job.findViewById(R.id.tv_preview).getVisibility());
        // lockResume opens the company detail screen with the given user id as its id extra.
        // showOther also passes the id through unchanged.
        Intent company = EnterpriseRecruitActivityTest.js(job, "lockResume", "10007");
        assertEquals(CompanyDetailActivity.class.getName(), company.getComponent().getClassName());
        assertEquals("10007", company.getStringExtra("id"));
        assertEquals("10007", EnterpriseRecruitActivityTest.js(job, "showOther", "10007").getStringExtra("id"));
    }
}
