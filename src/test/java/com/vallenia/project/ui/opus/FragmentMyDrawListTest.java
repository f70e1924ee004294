/*
 * Robolectric test that hosts the draw list fragment in a bare FragmentActivity, with one stubbed
 * draw whose review state each test chooses. When the state is 2, clicking the draw's card sets
 * RESULT_OK on the host with the draw's id and title. When the state is 1, the click shows a toast
 * and leaves the host open.
 */
package com.vallenia.project.ui.opus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The signed-in user's draws to relate a work to. No screen hosts this fragment (the related-draw picker uses its
 * twin), so the test hosts it as a fragment is hosted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FragmentMyDrawListTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The user's draws: one that passed review ("2") and the given other. */
    private FragmentActivity host(String isexamine) {
        server.signIn("42", "小明");
        // isexamine is spliced into the single draw; the tests use 2 for reviewed and 1 for not
        // yet reviewed.
        server.server.respond("AndroidApi/painting.php?m=painting", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":[{"
                + "\"id\":\"31\",\"title\":\"荷花\",\"nickname\":\"小明\",\"isexamine\":\"" + isexamine + "\"}]}");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its view is attached before the wait
        // starts.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragmentMyDrawList()).commitNow();
        StubServerRule.waitFor("the user's draws", () -> StartApp.visibleTexts(host.getWindow().getDecorView()).contains("荷花"));
        return host;
    }

    @Test
    public void showsTheUsersDrawsAndReturnsTheReviewedOne() {
        FragmentActivity host = host("2");

        assertTrue(StartApp.visibleTexts(host.getWindow().getDecorView()).contains("荷花"));
        // The draws request must carry the signed-in id.
        assertEquals("42", server.request("AndroidApi/painting.php?m=painting").param("userid"));
        host.findViewById(R.id.cv_content).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        // The result is set on the host activity, with the id and title as string extras.
        assertEquals("31", shadowOf(host).getResultIntent().getStringExtra("drawId"));
        assertEquals("荷花", shadowOf(host).getResultIntent().getStringExtra("drawName"));
    }

    @Test
    public void aDrawNotYetReviewedCannotBeRelated() {
        FragmentActivity host = host("1");

        host.findViewById(R.id.cv_content).performClick();
        assertEquals("未通过审核的画谱不可关联哦~", ShadowToast.getTextOfLatestToast());
        // The refused draw must not close the host.
        assertTrue(!host.isFinishing());
    }
}
