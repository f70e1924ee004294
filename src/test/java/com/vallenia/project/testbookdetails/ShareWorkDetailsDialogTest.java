/*
 * Robolectric test that the works page's share bridge call opens the share dialog with its report
 * entry visible, and that sharing to QQ records the share with the server.
 */
package com.vallenia.project.testbookdetails;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testdrawdetails.DrawDetailActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShareWorkDetailsDialogTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void theWorksPageSharesAWorkAndRecordsTheShare() throws Exception {
        server.signIn("42", "小明");
        WorksDetailsActivity activity = WorksDetailsActivityTest.open();
        // The first two arguments are the work id and its author, and they come back as newsid and
        // tuserid.
        DrawDetailActivityTest.callPage(DrawDetailActivityTest.webView(activity, WorkDetailsFragment.class),
                "share", "33", "9", "临摹春山", "http://img.example/o.jpg");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.share_report).getVisibility());
        dialog.findViewById(R.id.share_qq).performClick();

        // Awaited because the share is recorded asynchronously after the tap; the QQ target sends
        // type "QQ".
        StubServer.Request sent = server.awaitRequest("AndroidApi/other.php?m=share");
        assertEquals("33", sent.param("newsid"));
        assertEquals("9", sent.param("tuserid"));
        assertEquals("QQ", sent.param("type"));
    }
}
