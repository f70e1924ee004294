/*
 * Opens another user's work in the custom detail screen, taps its share icon and checks the pop-up
 * share dialog. The report button must be visible and four buttons must have images. A WeChat tap
 * must record a share call on the stub server. That call must carry the signed-in user, the work's
 * id, its author's id, the type, and a link ending in the work's path, and the dialog must then
 * close.
 */
package com.vallenia.project.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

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
public class ShareCustomPopDialogTest {

    @Rule
    public StubServerRule server = new StubServerRule(new File("stubs/server/data"));

    @Test
    public void sharingAnotherUsersWorkToWechatIsRecorded() throws Exception {
        CustomDetailActivity detail = CustomDetailActivityTest.open(server);
        detail.findViewById(R.id.iv_share).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.share_report).getVisibility());
        // Checks only that each image view has some drawable set, not which drawable it is.
        for (int button : new int[] {R.id.share_friends, R.id.share_space, R.id.share_report, R.id.share_link}) {
            assertNotNull(((ImageView) dialog.findViewById(button)).getDrawable());
        }

        dialog.findViewById(R.id.share_weixin).performClick();

        StubServer.Request sent = server.awaitRequest("AndroidApi/other.php?m=share");
        assertEquals("42", sent.param("userid"));
        assertEquals("55", sent.param("newsid"));
        // The target user id differs from the sender's id 42 checked above, so the two parameters
        // cannot be mixed up unnoticed.
        assertEquals("3", sent.param("tuserid"));
        assertEquals("微信", sent.param("type"));
        // Matching only the end keeps the check independent of the host the app builds the link
        // with.
        assertTrue(sent.param("url").endsWith("customize/details/55"));
        assertFalse(dialog.isShowing());
    }
}
