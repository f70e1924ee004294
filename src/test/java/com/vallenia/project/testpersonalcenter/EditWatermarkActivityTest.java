/*
 * Checks the watermark name editor. The first test opens it from the watermark screen's settings
 * text, saves a new name, and checks the modify request, the stored user info and an OK result,
 * then hands that result back to the watermark screen and checks its label and the user refresh it
 * sends. The second checks that confirming with no name sends no modify request.
 */
package com.vallenia.project.testpersonalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.manager.GlobalInfoManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditWatermarkActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void aVerifiedUserSetsANewWatermarkName() {
        // WatermarkActivityTest.open builds the watermark screen; the text of tv_settings is what
        // the edit screen will replace.
        WatermarkActivity watermark = WatermarkActivityTest.open(server, "3", "1", "小明画室");
        watermark.findViewById(R.id.tv_settings).performClick();
        // The edit screen is built from the intent the settings click queued; the same intent is
        // later paired with the result.
        Intent started = shadowOf(watermark).getNextStartedActivity();
        EditWatermarkActivity edit = Robolectric.buildActivity(EditWatermarkActivity.class, started).setup().get();

        // The modify answer echoes the new watermark_name, which the stored user info is then
        // expected to hold.
        server.server.respond("AndroidApi/user.php?m=modify", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":"
                + "{\"userid\":\"42\",\"nickname\":\"小明\",\"iscard\":\"3\",\"iswatermark\":\"1\",\"watermark_name\":\"春山画室\",\"groups\":[]}}");
        ((EditText) edit.findViewById(R.id.et)).setText("春山画室");
        // Confirming sends the name typed into et.
        edit.findViewById(R.id.tv_ensure).performClick();
        // The edit screen closes only after a successful save, so the checks below see its final
        // state.
        StubServerRule.waitFor("the edit screen to close with the saved name", edit::isFinishing);

        assertEquals("春山画室", server.request("AndroidApi/user.php?m=modify").param("watermark_name"));
        // Read through GlobalInfoManager, so the saved name must have reached the stored user
        // info.
        assertEquals("春山画室", GlobalInfoManager.getUserInfo(edit).getWatermark_name());
        assertTrue(edit.isFinishing());
        // Closing with RESULT_OK tells the watermark screen to update.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // The refresh answer carries no watermark_name, yet the label below must still show the
        // new name.
        server.server.respond("AndroidApi/user.php?m=change", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":"
                + "{\"userid\":\"42\",\"nickname\":\"小明\",\"iscard\":\"3\",\"groups\":[]}}");
        // Delivers the edit screen's result intent to the watermark screen as the answer to the
        // intent that started it.
        shadowOf(watermark).receiveResult(started, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        // The watermark screen shows the saved name in tv_settings.
        assertEquals("春山画室", ((TextView) watermark.findViewById(R.id.tv_settings)).getText().toString());
        // Handling the result also sends a user refresh for the signed-in user 42.
        assertEquals("42", server.awaitRequest("AndroidApi/user.php?m=change").param("userid"));
    }

    @Test
    public void anEmptyNameIsNotSent() {
        server.signIn("42", "小明");
        // Built with no intent, so et starts empty.
        EditWatermarkActivity edit = Robolectric.buildActivity(EditWatermarkActivity.class).setup().get();
        edit.findViewById(R.id.tv_ensure).performClick();
        // settle gives any pending work 300 before checking that nothing went out.
        StubServerRule.settle(300);

        // request yields null when no request was recorded for the path.
        assertNull(server.request("AndroidApi/user.php?m=modify"));
    }

}
