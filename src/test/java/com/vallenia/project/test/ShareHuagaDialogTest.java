/*
 * Runs the same copy-link check for a folder. The folder detail screen is built from the intent
 * that a home click produces, and the toolbar menu opens the share dialog. Its copy-link button
 * must put the folder's share address on the clipboard, show the copy toast and close the dialog.
 */
package com.vallenia.project.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShareHuagaDialogTest {

    @Rule
    public StubServerRule server = new StubServerRule(new File("stubs/server/data"));

    @Test
    public void copyLinkPutsTheFolderShareUrlOnTheClipboard() {
        HuagaDetailActivity2 detail = Robolectric.buildActivity(HuagaDetailActivity2.class,
                HuagaDetailActivity2Test.folderClickFromHome(server)).setup().get();
        detail.findViewById(R.id.iv_toolbar_menu).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();

        dialog.findViewById(R.id.share_link).performClick();

        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // A null primary clip would fail here with NullPointerException before the suffix
        // assertion runs.
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The expected suffix ends in an empty userId parameter, so in this setup the link must
        // carry nothing after it.
        assertTrue(link, link.endsWith("u/3/huaga_list/7?userId="));
        assertEquals("已复制画夹链接", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }
}
