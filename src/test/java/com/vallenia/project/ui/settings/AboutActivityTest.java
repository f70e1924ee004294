/*
 * Reaches the about screen from the settings screen's about row and taps the new-version row. The
 * test then expects an update request with type "Android" and versioncode "1", answered by a stub
 * whose versioncode is also "1", and the toast "已是最新版本". Because the answer is registered first,
 * the check can be answered whenever it is sent.
 */
package com.vallenia.project.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void opensFromSettingsAndChecksForANewVersion() {
        // The stubbed versioncode equals the one the request sends, and the test expects this
        // pairing to produce the up-to-date toast rather than an update prompt.
        server.server.respond("AndroidApi/other.php?m=updata", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"versioncode\":\"1\","
                + "\"versionname\":\"1.0\",\"introduce\":\"\",\"isforce\":\"0\",\"downloadurl\":\"\"}}");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.tv_about).performClick();
        // The about screen is built from the intent the settings row started, so the test covers
        // the real navigation.
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();

        activity.findViewById(R.id.tv_new_version).performClick();
        // The toast follows the server's answer, so the test polls for it instead of reading it
        // straight after the click.
        StubServerRule.waitFor("the version check's answer", () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        StubServer.Request request = server.request("AndroidApi/other.php?m=updata");
        assertEquals("Android", request.param("type"));
        assertEquals("1", request.param("versioncode"));
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
    }

}
