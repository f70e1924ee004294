package com.vallenia.project.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RetrievePasswordActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The login screen's forgotten-password link opens this screen. */
    private RetrievePasswordActivity open() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget_password).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(RetrievePasswordActivity.class, started).setup().get();
    }

    @Test
    public void emailAccountGetsACodeAndTheCheckedCodeOpensNewPasswordScreen() {
        RetrievePasswordActivity activity = open();
        ((EditText) activity.findViewById(R.id.et_phone_or_email)).setText("ming@mail.example");
        activity.findViewById(R.id.tb).performClick();
        StubServerRule.settle(1500);
        ((EditText) activity.findViewById(R.id.et_code)).setText("123456");
        activity.findViewById(R.id.btn_next).performClick();
        StubServerRule.settle(1500);

        StubServer.Request send = server.server.getRequests().get(0);
        assertEquals("updatepwd_code", send.m);
        assertEquals("1", send.param("type"));
        assertEquals("updatepwd_user", server.server.getRequests().get(1).m);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetNewPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ming@mail.example", next.getStringExtra("username"));
        assertEquals("1", next.getStringExtra("type"));
    }

    @Test
    public void neitherPhoneNorEmailSendsNothing() {
        RetrievePasswordActivity activity = open();
        ((EditText) activity.findViewById(R.id.et_phone_or_email)).setText("ming");
        activity.findViewById(R.id.tb).performClick();
        StubServerRule.settle(500);

        assertEquals("请输入正确的手机号或邮箱", ShadowToast.getTextOfLatestToast());
        assertTrue(server.server.getRequests().isEmpty());
    }
}
