/*
 * Checks the profile editor reached by tapping the head image on the My tab. It opens with the
 * signed-in nickname, sends the edited profile, stores the server's answer as the current user and
 * closes. A profile without a specialty is refused before any request. submit presses the
 * toolbar's submit item through the menu.
 */
package com.vallenia.project.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testfind.Home2Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginUserInfoActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void opensFromTheHeadImageAndSavesTheEditedProfile() {
        LoginUserInfoActivity activity = open();
        // The name field is filled from the user signed in by open.
        assertEquals("小明", ((EditText) activity.findViewById(R.id.et_name)).getText().toString());
        // The modify answer only has to be in place before submit; its nickname is what the screen
        // stores, as checked below.
        server.server.respond("AndroidApi/user.php?m=modify", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":"
                + "{\"userid\":\"42\",\"nickname\":\"大明\",\"characte\":\"人物\",\"groups\":[\"油画\",\"素描\"],\"phone\":\"13800000000\"}}");

        ((EditText) activity.findViewById(R.id.et_name)).setText("大明");
        ((EditText) activity.findViewById(R.id.et_specialty)).setText("人物");
        ((EditText) activity.findViewById(R.id.et_tag)).setText("油画,素描");
        submit(activity);
        // The screen finishes only after the save is answered, so isFinishing serves as the wait
        // condition.
        StubServerRule.waitFor("the saved profile", activity::isFinishing);

        StubServer.Request request = server.awaitRequest("AndroidApi/user.php?m=modify");
        assertEquals("大明", request.param("nickname"));
        assertEquals("人物", request.param("characte"));
        // The test never sets sex, yet the request carries "保密" for it.
        assertEquals("保密", request.param("sex"));
        // The stored user now holds the nickname from the server's answer.
        assertEquals("大明", GlobalInfoManager.getUserInfo(activity).getNickname());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aProfileWithoutSpecialtyIsNotSent() {
        LoginUserInfoActivity activity = open();

        // Only the prefilled name is set; specialty and tags stay empty.
        submit(activity);

        assertEquals("请选择特长", ShadowToast.getTextOfLatestToast());
        // The pause lets a late request show up, so a null below means none was sent.
        StubServerRule.settle(500);
        assertNull(server.request("AndroidApi/user.php?m=modify"));
    }

    private LoginUserInfoActivity open() {
        server.signIn("42", "小明");
        // The update endpoint is given an answer before the home screen is built.
        server.server.respond("AndroidApi/other.php?m=updata", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"versioncode\":\"1\"}}");
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class).setup().get();
        home.findViewById(R.id.bottombar_my).performClick();
        home.findViewById(R.id.iv_userhead).performClick();
        return Robolectric.buildActivity(LoginUserInfoActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /**
     * Runs the submit item by its id with no flags, through the toolbar's own menu.
     */
    private void submit(LoginUserInfoActivity activity) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.toolbar_submit, 0);
    }
}
