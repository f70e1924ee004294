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

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SignCenterActivityTest {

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
        StubServerRule.settle(1500);
        assertEquals("42", requests(SIGN).get(0).param("userid"));
        assertEquals("已签到", sign.getText().toString());
        assertEquals("成长值：1", ((TextView) activity.findViewById(R.id.tv_growup)).getText().toString());
        assertEquals("签到成功~积分+1", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.iv_sign).performClick();
        StubServerRule.settle(300);
        assertEquals(1, requests(SIGN).size());

        activity.findViewById(R.id.tv_record).performClick();
        assertEquals(SignRecordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRefusedSignInShowsTheServersMessage() {
        server.signIn("42", "小明");
        server.server.respond(SIGN, "{\"errorCode\":\"2\",\"errorMsg\":\"签到失败\",\"data\":{}}");
        SignCenterActivity activity = Robolectric.buildActivity(SignCenterActivity.class).setup().get();
        activity.findViewById(R.id.iv_sign).performClick();
        StubServerRule.settle(1500);

        assertEquals("签到失败", ShadowToast.getTextOfLatestToast());
        assertEquals("签到", ((TextView) activity.findViewById(R.id.tv_sign)).getText().toString());
    }

    private java.util.List<StubServer.Request> requests(String route) {
        java.util.List<StubServer.Request> found = new java.util.ArrayList<>();
        for (StubServer.Request request : server.server.getRequests()) {
            if (request.route().equals(route)) {
                found.add(request);
            }
        }
        return found;
    }
}
