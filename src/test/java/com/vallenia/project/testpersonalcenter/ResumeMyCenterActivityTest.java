/*
 * Checks the own-resume screen, whose edit button depends on the id in the intent. For the
 * signed-in user's own id, the page URL is built from that id. A page reporting no resume gives
 * the button the publish label, a tap loads the save script, and a succeed callback switches the
 * label to modify. A showOther call from the page then opens UserDetailActivity for the given id.
 * For another user's id, the button is hidden.
 */
package com.vallenia.project.testpersonalcenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testpersonalcenter.recruit.EnterpriseRecruitActivityTest;
import com.vallenia.project.testuser.UserDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResumeMyCenterActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void showsTheOwnResumeForEditingAndOpensOtherUsers() throws Exception {
        server.signIn("10042", "小明");
        ResumeMyCenterActivity resume = Robolectric.buildActivity(ResumeMyCenterActivity.class,
                new Intent().putExtra("id", "10042")).setup().get();
        WebView wv = (WebView) resume.findViewById(R.id.wv);
        StubServerRule.waitFor("the resume page", () -> shadowOf(wv).getLastLoadedUrl() != null);
        assertEquals("http://test-mall.example/u/newResume/10042", shadowOf(wv).getLastLoadedUrl());

        // false means no resume exists yet, so the first tap goes straight to save, unlike the
        // modify-then-save sequence for an existing resume in ResumeCenterActivityTest.
        EnterpriseRecruitActivityTest.jsFromPage(resume, "isHaveResume", false);
        TextView preview = (TextView) resume.findViewById(R.id.tv_preview);
        assertEquals("发布", preview.getText().toString());
        preview.performClick();
        assertEquals("javascript:saveModify('save')", shadowOf(wv).getLastLoadedUrl());
        EnterpriseRecruitActivityTest.jsFromPage(resume, "succeed", true);
        assertEquals("修改", preview.getText().toString());

        // js returns the intent started by the showOther call, which must carry the other user's
        // id as its id extra.
        Intent other = EnterpriseRecruitActivityTest.js(resume, "showOther", "10007");
        assertEquals(UserDetailActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("10007", other.getStringExtra("id"));
    }

    @Test
    public void anotherUsersResumeCannotBeEdited() {
        // The test signs nobody in, passes another user's id, and expects the edit button to be
        // gone.
        ResumeMyCenterActivity resume = Robolectric.buildActivity(ResumeMyCenterActivity.class,
                new Intent().putExtra("id", "10007")).setup().get();

        assertEquals(View.GONE, resume.findViewById(R.id.tv_preview).getVisibility());
    }
}
