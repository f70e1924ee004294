/*
 * Tests editing a job by its owner. The owner's list starts the job screen, whose visible edit
 * button starts the update screen. That screen loads the editor page and saves through saveModify,
 * and succeed(true) finishes it. Its result fed back to the job screen makes the job page run
 * refresh().
 */
package com.vallenia.project.testpersonalcenter.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecruitUpdateActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void theOwnerEditsTheJobAndTheJobPageRefreshes() throws Exception {
        server.signIn("10042", "小明");
        EnterpriseRecruitActivity list = Robolectric.buildActivity(EnterpriseRecruitActivity.class,
                new Intent().putExtra("id", "10042")).setup().get();
        // The job id passed is the same as the signed-in user id, so both ids in the editor URL
        // read 10042. The assertion below cannot tell which segment comes from which.
        FindRecruitActivity job = Robolectric.buildActivity(FindRecruitActivity.class,
                EnterpriseRecruitActivityTest.js(list, "newJobshow", "10042")).setup().get();
        // The edit button is visible because the signed-in user owns this list.
        assertEquals(View.VISIBLE, job.findViewById(R.id.tv_preview).getVisibility());
        job.findViewById(R.id.tv_preview).performClick();
        Intent edit = shadowOf(job).getNextStartedActivity();

        RecruitUpdateActivity update = Robolectric.buildActivity(RecruitUpdateActivity.class, edit).setup().get();
        WebView wv = (WebView) update.findViewById(R.id.wv);
        StubServerRule.waitFor("the job editor page", () -> shadowOf(wv).getLastLoadedUrl() != null);
        assertEquals("http://web.example/u/newJob/10042/edit/10042", shadowOf(wv).getLastLoadedUrl());
        update.findViewById(R.id.tv_preview).performClick();
        assertEquals("javascript:saveModify('save')", shadowOf(wv).getLastLoadedUrl());
        EnterpriseRecruitActivityTest.js(update, "succeed", true);
        assertTrue(update.isFinishing());

        // The update screen's own result code is delivered back to the job screen. The next
        // assertion confirms that this code was RESULT_OK.
        shadowOf(job).receiveResult(edit, shadowOf(update).getResultCode(), null);
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
        assertEquals("javascript:refresh()", shadowOf((WebView) job.findViewById(R.id.wv)).getLastLoadedUrl());
    }
}
