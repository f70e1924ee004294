/*
 * Tests the share popup on another user's profile. The popup hides its update and request options.
 * Its link option copies the user's share URL and closes the popup, and its report option starts
 * the report screen for that user. A second test checks that no popup appears when the profile
 * failed to load.
 */
package com.vallenia.project.testuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.ui.common.ReportActivity;
import com.vallenia.project.util.NetWorkUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SharePopDialogTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void theUserShareCopiesTheProfileLinkAndReportsTheUser() {
        // This profile is opened through a like-list row, and no one is signed in.
        UserDetailActivity user = UserDetailActivityTest.open(server, "10007");
        Dialog popup = share(user);
        assertEquals(View.GONE, popup.findViewById(R.id.share_update).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.share_request).getVisibility());

        // Tapping the link option must close the popup, show a toast and put the share URL on the
        // clipboard.
        popup.findViewById(R.id.share_link).performClick();
        assertFalse(popup.isShowing());
        assertEquals("已复制作品链接", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) user.getSystemService(Context.CLIPBOARD_SERVICE);
        // The expected text comes from NetWorkUtil.getShareUserUrl with the same id, so the test
        // follows whatever form that URL takes.
        assertEquals(NetWorkUtil.getShareUserUrl("10007"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The first popup is already closed, so the share icon is tapped again to get a new one.
        share(user).findViewById(R.id.share_report).performClick();
        Intent report = shadowOf(user).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        // The report screen receives the viewed user's id under the extra name "tuserid".
        assertEquals("10007", report.getStringExtra("tuserid"));
    }

    @Test
    public void noPopupBeforeTheProfileHasLoaded() {
        // Stopping the server makes the profile request fail, so the screen shows its error
        // layout.
        server.server.stop();
        UserDetailActivity user = Robolectric.buildActivity(UserDetailActivity.class,
                new Intent().putExtra("id", "10007")).setup().get();
        StubServerRule.waitFor("the failed load", () -> user.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        UserDetailActivityTest.tapShare(user);
        // A null latest dialog shows that no dialog at all was shown during this test.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * This returns whatever dialog was shown last. If the tap showed none, the result is an
     * earlier dialog or null.
     */
    private static Dialog share(UserDetailActivity user) {
        UserDetailActivityTest.tapShare(user);
        return ShadowDialog.getLatestDialog();
    }
}
