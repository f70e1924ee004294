/*
 * Tests publishing a new job. The list's newJob bridge call starts the publish screen. Its publish
 * button asks the page to save, and the page's succeed callback decides whether the screen closes
 * and reports RESULT_OK back to the list.
 */
package com.vallenia.project.testpersonalcenter.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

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
public class EnterpriseRecruitPreActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void aNewJobIsPublishedThroughThePageAndReturnsToTheList() throws Exception {
        server.signIn("10042", "小明");
        // The list is built directly with an id extra instead of through the profile, because only
        // the intent from its newJob call is needed here.
        EnterpriseRecruitActivity list = Robolectric.buildActivity(EnterpriseRecruitActivity.class,
                new android.content.Intent().putExtra("id", "10042")).setup().get();
        EnterpriseRecruitPreActivity pre = Robolectric.buildActivity(EnterpriseRecruitPreActivity.class,
                EnterpriseRecruitActivityTest.js(list, "newJob", "10042")).setup().get();
        WebView wv = (WebView) pre.findViewById(R.id.wv);
        StubServerRule.waitFor("the new job page", () -> shadowOf(wv).getLastLoadedUrl() != null);
        assertEquals("http://web.example/u/newJob/10042", shadowOf(wv).getLastLoadedUrl());

        TextView publish = (TextView) pre.findViewById(R.id.tv_preview);
        assertEquals("发布", publish.getText().toString());
        // The click loads a javascript: URL that calls saveModify('save') on the page. It does not
        // submit anything natively.
        publish.performClick();
        assertEquals("javascript:saveModify('save')", shadowOf(wv).getLastLoadedUrl());

        // succeed(false) must leave the screen open. succeed(true) finishes it with RESULT_OK, the
        // result the list reacts to by refreshing.
        EnterpriseRecruitActivityTest.js(pre, "succeed", false);
        assertFalse(pre.isFinishing());
        EnterpriseRecruitActivityTest.js(pre, "succeed", true);
        assertTrue(pre.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pre).getResultCode());
    }
}
