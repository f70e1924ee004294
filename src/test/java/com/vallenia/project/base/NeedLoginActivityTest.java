/*
 * Checks, under Robolectric with the stub server rule, that a screen needing a signed-in user
 * sends a guest to the login screen. The test builds the recommendation screen without calling
 * signIn. It reads the next started activity from the screen's shadow. It then pauses before
 * checking that the stub server never saw the follow-recommendation request.
 */
package com.vallenia.project.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.vallenia.project.StubServerRule;
import com.vallenia.project.ui.login.LoginActivity;
import com.vallenia.project.ui.login.RecommendAttentionActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NeedLoginActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void withoutAUserTheLoginScreenOpensInsteadAndNoDataIsLoaded() {
        RecommendAttentionActivity activity = Robolectric.buildActivity(RecommendAttentionActivity.class).setup().get();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Without this pause, a request still on its way could arrive after the null check below,
        // and the test would pass even though data was loaded.
        StubServerRule.settle(500);
        assertNull(server.request("AndroidApi/additions.php?m=randfollow"));
    }
}
