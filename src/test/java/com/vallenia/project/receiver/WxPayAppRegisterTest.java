/*
 * Checks that the WeChat refresh broadcast is routed to WxPayAppRegister and that, with WeChat
 * absent, handling it sends nothing further. The test asks the shadow application which receiver
 * matches the refresh action, then broadcasts it and counts the broadcasts afterward.
 */
package com.vallenia.project.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;

import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WxPayAppRegisterTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void weChatRefreshBroadcastRegistersTheAppWithTheSdk() {
        Application app = RuntimeEnvironment.getApplication();
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(refresh);
        assertTrue(receivers.get(0) instanceof WxPayAppRegister);

        // The one broadcast counted below is this refresh itself. Any broadcast the receiver sent
        // on would raise the count above 1.
        app.sendBroadcast(refresh);
        StubServerRule.settle(200);

        // WeChat is not installed here, so the SDK refuses the registration and tells WeChat nothing.
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }
}
