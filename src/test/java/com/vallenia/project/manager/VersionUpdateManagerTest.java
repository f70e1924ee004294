/*
 * Drives the app's version check against a stubbed update endpoint and checks three outcomes.
 * Accepting an optional update downloads the apk, refusing a forced one finishes the main screen,
 * and a manual check from the about screen with nothing newer shows a toast. serverOffers must run
 * before any screen is built, because the main screen queries the endpoint as it opens. mainScreen
 * then blocks until the dialog showing the offer's introduce text appears.
 */
package com.vallenia.project.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testfind.Home2Activity;
import com.vallenia.project.ui.settings.AboutActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VersionUpdateManagerTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Builds the stub answer for the update endpoint, where only versioncode and isforce vary. The
     * download URL points back at the stub server so the apk request can be seen. For example,
     * serverOffers("2", "1") offers version 2 as a forced update.
     */
    private void serverOffers(String versioncode, String isforce) {
        server.server.respond("AndroidApi/other.php?m=updata", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{"
                + "\"versioncode\":\"" + versioncode + "\",\"versionname\":\"2.0\",\"introduce\":\"新增画展\","
                + "\"isforce\":\"" + isforce + "\",\"downloadurl\":\"https://api.paintshelf.example/apk/app-2.0.apk\"}}");
    }

    /** The main screen checks for a new version as it opens. */
    private Home2Activity mainScreen() {
        Home2Activity activity = Robolectric.buildActivity(Home2Activity.class).setup().get();
        StubServerRule.awaitDialog("新增画展");
        return activity;
    }

    @Test
    public void updateNowDownloadsTheNewVersionInTheBackground() {
        serverOffers("2", "0");
        mainScreen();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.materialdialog_positive).performClick();
        // The download runs in the background, so the test waits for the file before asserting.
        // The file is named from the offer's versionname, here 2.0 giving 2.0.apk under the
        // download path.
        StubServerRule.waitFor("the downloaded apk", () -> new File(VersionUpdateManager.getApkDownLoadPath() + "2.0.apk").exists());

        assertFalse(dialog.isShowing());
        assertEquals("正在后台下载", ShadowToast.getTextOfLatestToast());
        assertTrue(server.request("apk/app-2.0.apk") != null);
        assertTrue(new File(VersionUpdateManager.getApkDownLoadPath() + "2.0.apk").exists());
    }

    @Test
    public void refusingAForcedUpdateClosesTheApp() {
        serverOffers("2", "1");
        Home2Activity activity = mainScreen();
        ShadowDialog.getLatestDialog().findViewById(R.id.materialdialog_negative).performClick();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void askedByHandWithNothingNewItSaysSo() {
        // Offering versioncode 1, the same answer other tests use to open screens without an
        // update dialog, makes the manual check report that nothing is newer.
        serverOffers("1", "0");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.tv_new_version).performClick();
        StubServerRule.waitFor("the version check's answer", () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
    }
}
