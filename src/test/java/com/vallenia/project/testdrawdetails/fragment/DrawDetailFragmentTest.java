/*
 * Tests the buy button and a failed load of the drawing detail screen, opened through
 * DrawDetailActivityTest.open with a chosen iscard. A guest's tap starts the login screen. Once
 * signed in, tapping buy for an author with iscard 3 opens a chat, while iscard 0 brings a dialog
 * asking the user to verify first. When the server is stopped before opening, the error layout
 * shows and the content scroll view is hidden.
 */
package com.vallenia.project.testdrawdetails.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;
import com.vallenia.project.testdrawdetails.DrawDetailActivityTest;
import com.vallenia.project.ui.chat.ChatActivity;
import com.vallenia.project.ui.login.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DrawDetailFragmentTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Clicks the buy row and returns the next Intent started anywhere in the app, or null when the
     * tap only shows a dialog.
     */
    private Intent tapBuy(DrawDetailActivity activity) {
        activity.findViewById(R.id.ll_issell).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void buyingChatsWithAVerifiedAuthorAndAsksTheOthersToVerify() {
        DrawDetailActivity activity = DrawDetailActivityTest.open(server, "3");
        assertEquals(LoginActivity.class.getName(), tapBuy(activity).getComponent().getClassName());

        server.signIn("42", "小明");
        Intent chat = tapBuy(activity);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // tUserid is the author's userid 9 from the detail answer.
        assertEquals("9", chat.getStringExtra("tUserid"));

        // A second screen with iscard 0 is opened while still signed in, so the tap gets past the
        // login check to the verification dialog.
        DrawDetailActivity unverified = DrawDetailActivityTest.open(server, "0");
        tapBuy(unverified);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(StartApp.visibleTexts(dialog.getWindow().getDecorView()).toString(),
                StartApp.visibleTexts(dialog.getWindow().getDecorView()).contains("您尚未认证，认证后才可以聊天，是否去认证？"));
    }

    @Test
    public void aFailedLoadShowsTheErrorLayout() {
        // Stopping the server first makes the detail request fail, so open returns once the error
        // layout is visible instead of the 5步 text.
        server.server.stop();
        DrawDetailActivity activity = DrawDetailActivityTest.open(server, "0");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.sv).getVisibility());
    }
}
