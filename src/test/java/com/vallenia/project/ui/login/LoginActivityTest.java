package com.vallenia.project.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.manager.GlobalInfoManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void acceptedLoginStoresTheUserTheServerSent() {
        server.signIn("42", "小明");

        assertEquals("42", GlobalInfoManager.getUserInfo(RuntimeEnvironment.getApplication()).getUserid());
        assertEquals("小明", GlobalInfoManager.getUserInfo(RuntimeEnvironment.getApplication()).getNickname());
    }

    @Test
    public void refusedLoginShowsTheServerMessageAndStoresNoUser() {
        server.server.respond("AndroidApi/user.php?m=login", "{\"errorCode\":\"1\",\"errorMsg\":\"密码错误\",\"data\":{}}");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        ((EditText) activity.findViewById(R.id.et_phone_or_email)).setText("13800000000");
        ((EditText) activity.findViewById(R.id.et_password)).setText("secret1");
        activity.findViewById(R.id.btn_login).performClick();
        StubServerRule.settle(2000);

        StubServer.Request request = server.server.getRequests().get(0);
        assertEquals("13800000000", request.param("username"));
        assertEquals("2", request.param("type"));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(GlobalInfoManager.getUserInfo(activity));
    }
}
