/*
 * Checks the share dialog that a custom work's page opens through its script. The test opens the
 * custom screen and calls the page's share bridge method with an image, a title, a link and a
 * summary. It then takes the newest dialog and taps its QQ button. It expects a share request on
 * the stub server carrying a category and a type, and the dialog closed.
 */
package com.vallenia.project.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShareCustomDetailDialogTest {

    @Rule
    public StubServerRule server = new StubServerRule(new File("stubs/server/data"));

    @Test
    public void thePagesShareToQqIsRecorded() throws Exception {
        CustomActivity custom = CustomActivityTest.open(server);
        MaterialEvaluationActivityTest.js(MaterialEvaluationActivityTest.web(custom), "share",
                "http://img.app.example/logo.png", "定制作品", "https://test-mall.example/customize/details/9", "简介");
        // The bridge helper has already idled the main looper, so the dialog the share call shows
        // is the latest one by now.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Drops the requests recorded while the screen loaded, so the share request checked below
        // is one sent after this point.
        server.server.clearRequests();

        dialog.findViewById(R.id.share_qq).performClick();

        StubServer.Request sent = server.awaitRequest("AndroidApi/other.php?m=share");
        assertEquals("61", sent.param("catid"));
        assertEquals("QQ", sent.param("type"));
        assertFalse(dialog.isShowing());
    }
}
