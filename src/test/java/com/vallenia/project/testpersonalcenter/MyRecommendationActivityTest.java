/*
 * Checks the invitation screen. The test expects the screen to ask the stub server for the user's
 * QR code address, sending the user id as referId. It then expects the image to be loaded from the
 * address the server returned. Tapping the save button should report that the picture was saved.
 */
package com.vallenia.project.testpersonalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyRecommendationActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void showsTheUsersInvitationCodeAndSavesIt() {
        server.signIn("42", "小明");
        // The returned address is expected to be fetched next, which the test observes by waiting
        // for a request matching its path.
        server.server.respond("memberRelation/getMemberQrcode", "{\"data\":\"http://artapp.example:8083/qr/42.png\"}");
        MyRecommendationActivity activity = Robolectric.buildActivity(MyRecommendationActivity.class).setup().get();
        server.awaitRequest("qr/42.png");

        assertEquals("42", server.request("memberRelation/getMemberQrcode").param("referId"));
        // The failure message lists every recorded request, to show what was fetched instead.
        assertTrue(server.server.getRequests().toString(), server.request("qr/42.png") != null);

        activity.findViewById(R.id.recommendation_qr_code_save).performClick();
        // Saving reports through a toast, so the test waits for any toast before checking its
        // text.
        StubServerRule.waitFor("the picture to be saved", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("图片已保存", ShadowToast.getTextOfLatestToast());
    }

}
