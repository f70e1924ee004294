/*
 * Tests the custom screen that the home page's works entry opens for signed-in user 42. open waits
 * until the screen's web view has been handed the user through a javascript:UAUidToken call. The
 * tests then check that call's arguments and open a work through the page's copysContent bridge.
 * They also check that tapping comment with nothing typed shows a refusal and sends no comment
 * request.
 */
package com.vallenia.project.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testfind.Home2Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CustomActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule(new File("stubs/server/data"));

    /** The custom page as the home page's "作品" entry opens it, for a signed-in user. */
    static CustomActivity open(StubServerRule server) {
        server.signIn("42", "小明");
        Home2Activity home = HomePageFragmentTest.open(server, 0);
        home.findViewById(R.id.works_layout).performClick();
        CustomActivity custom = Robolectric.buildActivity(CustomActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // String.valueOf turns a null URL, before anything loads, into the text null, so
        // startsWith can run on every poll.
        StubServerRule.waitFor("the page to be told the user", () -> String.valueOf(
                shadowOf(MaterialEvaluationActivityTest.web(custom)).getLastLoadedUrl()).startsWith("javascript:UAUidToken"));
        return custom;
    }

    @Test
    public void handsTheUserToThePageAndOpensAWork() throws Exception {
        CustomActivity custom = open(server);

        assertEquals("定制", ((TextView) custom.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("javascript:UAUidToken('42','t42')",
                shadowOf(MaterialEvaluationActivityTest.web(custom)).getLastLoadedUrl());
        // copysContent takes four arguments, but only the first, 55, is checked, as the id the
        // details screen receives.
        MaterialEvaluationActivityTest.js(MaterialEvaluationActivityTest.web(custom), "copysContent", "55", "k", "q", "u");
        Intent detail = shadowOf(custom).getNextStartedActivity();
        assertEquals(CustomDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("55", detail.getStringExtra("id"));
    }

    @Test
    public void anEmptyCommentIsNotSent() {
        CustomActivity custom = open(server);
        // Clearing the recorded requests drops those made while opening, so the check below sees
        // only what the comment tap sends.
        server.server.clearRequests();

        custom.findViewById(R.id.iv_comment).performClick();
        StubServerRule.waitFor("the refusal", () -> "评论不能为空!".equals(ShadowToast.getTextOfLatestToast()));
        // The pause after the toast gives any comment request that was sent anyway time to arrive
        // before the empty check.
        StubServerRule.settle(300);

        assertEquals("评论不能为空!", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests("AndroidApi/other.php?m=allcomments").isEmpty());
    }
}
