/*
 * Checks WXEntryActivity under Robolectric: launched with a WeChat command extra, it finishes at
 * once and starts nothing, and a later message from WeChat makes it start IntroActivity.
 */
package com.vallenia.project.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.vallenia.project.StubServerRule;
import com.vallenia.project.ui.start.IntroActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void startedByWechatItClosesAndAMessageFromWechatReopensTheApp() {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent().putExtra("_wxapi_command_type", 4)).setup().get();
        assertTrue(entry.isFinishing());
        // The null here shows that the launch alone opens no screen, so the IntroActivity seen
        // afterwards comes only from the message call.
        assertNull(shadowOf(entry).getNextStartedActivity());

        // The message is null, so the screen it starts cannot depend on anything the message
        // carries.
        entry.onGetMessageFromWXReq(null);

        assertEquals(IntroActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }
}
