/*
 * Tests the report screen as the opus detail screen opens it. open signs in as user 42 and passes
 * catid, newsid and tuserid as extras. It then types the content and taps the toolbar menu to
 * submit. A filled report sends other.php?m=report with the user, the reported user, the content,
 * catid and newsid, then shows a success toast and finishes. Empty content only shows a prompt
 * toast; a null tuserid leaves the screen finishing.
 */
package com.vallenia.project.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** Started as the opus detail screen's report action starts it. */
    private ReportActivity open(String tuserid, String content) {
        server.signIn("42", "小明");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class);
        intent.putExtra("catid", "61");
        intent.putExtra("newsid", "88");
        intent.putExtra("tuserid", tuserid);
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.et_content)).setText(content);
        // Submitting happens inside open, so the tests only observe what followed the tap.
        activity.findViewById(R.id.iv_toolbar_menu).performClick();
        return activity;
    }

    @Test
    public void reportIsSentWithWhatIsReportedAndTheScreenCloses() {
        ReportActivity activity = open("7", "抄袭");
        StubServerRule.waitFor("the report to be sent", () -> "已举报成功".equals(ShadowToast.getTextOfLatestToast()));

        StubServer.Request request = server.awaitRequest("AndroidApi/other.php?m=report");
        assertEquals("42", request.param("userid"));
        assertEquals("7", request.param("tuserid"));
        assertEquals("抄袭", request.param("content"));
        assertEquals("61", request.param("catid"));
        assertEquals("88", request.param("newsid"));
        // The intent carries no messageid, and none is sent.
        assertNull(request.param("messageid"));
        assertEquals("已举报成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyReportIsNotSent() {
        ReportActivity activity = open("7", "");
        StubServerRule.waitFor("the refusal", () -> "请输入举报内容".equals(ShadowToast.getTextOfLatestToast()));
        // Waits after the toast so a request made in the background would already be recorded.
        StubServerRule.settle(500);

        assertEquals("请输入举报内容", ShadowToast.getTextOfLatestToast());
        assertNull(server.request("AndroidApi/other.php?m=report"));
        // A refused report keeps the screen open for another try.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutTheReportedUserTheScreenCloses() {
        // Content is set and submit tapped, yet without a reported user the screen ends up
        // finishing.
        assertTrue(open(null, "抄袭").isFinishing());
    }
}
