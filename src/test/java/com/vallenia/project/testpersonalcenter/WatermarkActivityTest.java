/*
 * Checks the watermark settings screen, reached through the settings page, with the signed-in
 * user's verification state and watermark fields preset. A verified user (iscard 3) with a saved
 * custom watermark sees the second option checked and the saved name. An unverified user (iscard
 * 0) keeps the nickname option and gets a toast when trying the custom one. Choosing the nickname
 * option then posts a modify request, and the screen finishes once the reply updates the stored
 * user info. The open helper is static and takes the rule, so it can be called without an instance
 * of this class.
 */
package com.vallenia.project.testpersonalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioButton;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.bean.LoginUserInfo;
import com.vallenia.project.manager.GlobalInfoManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WatermarkActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void aVerifiedUserSeesTheOwnWatermarkChosen() {
        WatermarkActivity watermark = open("3", "1", "小明画室");

        assertTrue(((RadioButton) watermark.findViewById(R.id.rb2)).isChecked());
        assertEquals("小明画室", ((TextView) watermark.findViewById(R.id.tv_settings)).getText().toString());
        assertEquals("小明", ((TextView) watermark.findViewById(R.id.tv_username)).getText().toString());
    }

    @Test
    public void anUnverifiedUserKeepsTheNicknameWatermarkAndSendsIt() {
        WatermarkActivity watermark = open("0", "0", "");
        RadioButton rb1 = (RadioButton) watermark.findViewById(R.id.rb1);
        assertTrue(rb1.isChecked());

        watermark.findViewById(R.id.rb2).performClick();
        assertEquals("你尚未认证，无法添加自定义水印", ShadowToast.getTextOfLatestToast());
        assertTrue(rb1.isChecked());

        // The reply has to be queued before the click, because clicking rb1 sends the modify
        // request; its iswatermark of 1 is the value read back from the global user info
        // afterwards.
        server.server.respond("AndroidApi/user.php?m=modify", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":"
                + "{\"userid\":\"42\",\"nickname\":\"小明\",\"iswatermark\":\"1\",\"watermark_name\":\"小明\",\"groups\":[]}}");
        rb1.performClick();
        // Finishing marks the end of the save round-trip, so waiting for it first keeps the
        // request and stored-state assertions below from racing the reply.
        StubServerRule.waitFor("the watermark to be saved", watermark::isFinishing);
        StubServer.Request modify = server.awaitRequest("AndroidApi/user.php?m=modify");
        assertEquals("小明", modify.param("watermark_name"));
        assertEquals("1", modify.param("iswatermark"));
        assertEquals("1", GlobalInfoManager.getUserInfo(watermark).getIswatermark());
        assertTrue(watermark.isFinishing());
    }

    /** The watermark page as the settings open it, for a user with the given state. */
    static WatermarkActivity open(StubServerRule server, String iscard, String iswatermark, String name) {
        // Sign-in comes first so that a user info exists to adjust; the watermark fields are set
        // on it before either screen is built, so the screens see these values when they are
        // created.
        server.signIn("42", "小明", iscard);
        LoginUserInfo info = GlobalInfoManager.getUserInfo(RuntimeEnvironment.getApplication());
        info.setIswatermark(iswatermark);
        info.setWatermark_name(name);
        SettingActivity2 settings = Robolectric.buildActivity(SettingActivity2.class).setup().get();
        // Clicking the settings row, instead of building the watermark activity directly, uses the
        // intent the settings screen actually starts.
        settings.findViewById(R.id.layout_watermark).performClick();
        return Robolectric.buildActivity(WatermarkActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    private WatermarkActivity open(String iscard, String iswatermark, String name) {
        return open(server, iscard, iswatermark, name);
    }
}
