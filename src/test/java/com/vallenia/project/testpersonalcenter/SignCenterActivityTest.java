/*
 * Tests daily sign-in against a stubbed sign endpoint. A successful answer turns the label to its
 * signed text, sets the growth value to 1 and shows a toast naming the added point. A second tap
 * sends no further request, and the record link starts SignRecordActivity. A refused answer shows
 * the server's errorMsg as the toast and keeps the unsigned label.
 */
package com.vallenia.project.testpersonalcenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.ui.my.SignRecordActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignCenterActivityTest {

    /**
     * A single constant for the endpoint, so the stub, the request lookups and the request count
     * all refer to the same path.
     */
    private static final String SIGN = "AndroidApi/sign.php?m=sign";

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void signingInAddsAGrowthPointOnceADay() {
        server.signIn("42", "小明");
        server.server.respond(SIGN, "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{}}");
        SignCenterActivity activity = Robolectric.buildActivity(SignCenterActivity.class).setup().get();
        TextView sign = (TextView) activity.findViewById(R.id.tv_sign);
        assertEquals("签到", sign.getText().toString());

        activity.findViewById(R.id.iv_sign).performClick();
        // The toast is the visible sign that the answer arrived, so the label and growth checks
        // follow it.
        StubServerRule.waitFor("the sign-in to be answered", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("42", server.request(SIGN).param("userid"));
        assertEquals("已签到", sign.getText().toString());
        assertEquals("成长值：1", ((TextView) activity.findViewById(R.id.tv_growup)).getText().toString());
        assertEquals("签到成功~积分+1", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.iv_sign).performClick();
        // The repeat tap produces no visible change to wait for, so the test lets pending work run
        // for a fixed while and then counts the requests.
        StubServerRule.settle(300);
        // Exactly one recorded sign request means the second tap was ignored.
        assertEquals(1, server.requests(SIGN).size());

        activity.findViewById(R.id.tv_record).performClick();
        assertEquals(SignRecordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRefusedSignInShowsTheServersMessage() {
        server.signIn("42", "小明");
        server.server.respond(SIGN, "{\"errorCode\":\"2\",\"errorMsg\":\"签到失败\",\"data\":{}}");
        SignCenterActivity activity = Robolectric.buildActivity(SignCenterActivity.class).setup().get();
        activity.findViewById(R.id.iv_sign).performClick();
        StubServerRule.waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);

        // The toast shows errorMsg from the answer, and with errorCode 2 the label keeps its
        // unsigned text.
        assertEquals("签到失败", ShadowToast.getTextOfLatestToast());
        assertEquals("签到", ((TextView) activity.findViewById(R.id.tv_sign)).getText().toString());
    }
}
