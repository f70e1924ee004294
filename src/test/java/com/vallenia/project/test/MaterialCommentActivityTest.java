/*
 * Drives the comment screen of a material appraisal under Robolectric against the stub server.
 * Each test reaches the screen as a user would: it opens the appraisal screen, has that page's
 * script ask for comments, and builds the comment activity from the intent that request started.
 * The tests then play the page's part through the shared bridge helper. They check that the
 * preview button asks the page to save, and that only a successful save reports a result and
 * closes the screen.
 */
package com.vallenia.project.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MaterialCommentActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule(new File("stubs/server/data"));

    /**
     * Sign-in and the bridge call come from the evaluation test's helpers. Reading the intent with
     * getNextStartedActivityForResult consumes that recorded start, so it can be taken only once
     * per evaluation screen.
     */
    private MaterialCommentActivity open() throws Exception {
        MaterialEvaluationActivity evaluation = MaterialEvaluationActivityTest.open(server);
        MaterialEvaluationActivityTest.js(MaterialEvaluationActivityTest.web(evaluation), "comment");
        Intent intent = shadowOf(evaluation).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(MaterialCommentActivity.class, intent).setup().get();
    }

    @Test
    public void loadsTheCommentPagePublishesAndReturnsOnceSaved() throws Exception {
        MaterialCommentActivity comment = open();

        assertEquals("https://staging-shop.example/appraisal/42/comment/31",
                shadowOf(MaterialEvaluationActivityTest.web(comment)).getLastLoadedUrl());
        comment.findViewById(R.id.tv_preview).performClick();
        // The save command reaches the WebView asynchronously, so the test polls the last loaded
        // URL until it matches before asserting on it.
        StubServerRule.waitFor("the page's save", () -> "javascript:saveModify('save')".equals(
                shadowOf(MaterialEvaluationActivityTest.web(comment)).getLastLoadedUrl()));
        assertEquals("javascript:saveModify('save')", shadowOf(MaterialEvaluationActivityTest.web(comment)).getLastLoadedUrl());
        // Stands in for the page reporting how its save went; true is the case that must set
        // RESULT_OK and finish the screen.
        MaterialEvaluationActivityTest.js(MaterialEvaluationActivityTest.web(comment), "succeed", true);
        assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());
        assertTrue(comment.isFinishing());
    }

    @Test
    public void anUnsavedCommentKeepsThePageOpen() throws Exception {
        MaterialCommentActivity comment = open();

        // Reporting false must leave the screen running, so the user can keep editing the comment.
        MaterialEvaluationActivityTest.js(MaterialEvaluationActivityTest.web(comment), "succeed", false);

        assertFalse(comment.isFinishing());
    }
}
