/*
 * Drives the share sheet on the work detail screen for a viewer and for the author. The share
 * helper taps the share icon and takes the latest dialog, so each step reopens the sheet before
 * tapping one entry. The viewer test checks the share request, the report screen and the
 * copied-link toast, and the author test confirms a delete, then checks the request and the toast.
 */
package com.vallenia.project.testbookdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.ui.common.ReportActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShareWorkPopDialogTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Must run right after the click, because any dialog shown later becomes the latest one
     * instead.
     */
    private Dialog share(OpusDetailActivity2 activity) {
        activity.findViewById(R.id.iv_share).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aViewerSharesAndReportsTheWork() throws Exception {
        server.signIn("42", "小明");
        OpusDetailActivity2 activity = OpusDetailActivity2Test.open(server);

        Dialog dialog = share(activity);
        // User 42 gets the report entry but not the update entry; the author test, signed in as 9,
        // taps the update entry.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.share_report).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.share_update).getVisibility());
        dialog.findViewById(R.id.share_weixin).performClick();
        // The WeChat tap posts the signed-in id 42, the opened work's id 33 and the label 微信.
        StubServer.Request sent = server.awaitRequest("AndroidApi/other.php?m=share");
        assertEquals("42", sent.param("userid"));
        assertEquals("33", sent.param("newsid"));
        assertEquals("微信", sent.param("type"));

        share(activity).findViewById(R.id.share_report).performClick();
        assertEquals(ReportActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
        share(activity).findViewById(R.id.share_link).performClick();
        assertEquals("已复制作品链接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAuthorDeletesTheWorkAfterConfirming() throws Exception {
        server.signIn("9", "老王");
        OpusDetailActivity2 activity = OpusDetailActivity2Test.open(server);

        Dialog sheet = share(activity);
        sheet.findViewById(R.id.share_update).performClick();
        // Only a showing dialog other than the sheet passes, so the still-open sheet cannot end
        // this wait.
        StubServerRule.waitFor("the confirmation", () -> ShadowDialog.getLatestDialog() != sheet
                && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.materialdialog_positive).performClick();
        // Deletion is judged by the activity finishing, and only then are the recorded request and
        // the toast read.
        StubServerRule.waitFor("the work to be deleted", activity::isFinishing);

        assertEquals("33", server.request("AndroidApi/painting.php?m=painting_copys_del").param("id"));
        assertEquals("作品已删除", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
