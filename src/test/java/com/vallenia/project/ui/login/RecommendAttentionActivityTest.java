/*
 * Opens the recommended-follows screen for a signed-in user and shows the users that the stub
 * server suggests. It checks that the done button asks for the user again, stores the answer and
 * closes the screen. The screen qualifiers give a fixed phone-sized layout for the visible-text
 * checks.
 */
package com.vallenia.project.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.manager.GlobalInfoManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecommendAttentionActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void showsRecommendedUsersAndDoneRefreshesTheUser() {
        server.signIn("42", "小明");
        server.server.respond("AndroidApi/additions.php?m=randfollow", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":["
                + "{\"userid\":\"7\",\"nickname\":\"推荐画家\",\"portrait\":\"\",\"iscard\":\"3\",\"groups\":[]}]}");
        // The follow value "1" in this answer is what the test later expects in the stored user,
        // so the stored user must come from this response.
        server.server.respond("AndroidApi/user.php?m=change", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":"
                + "{\"userid\":\"42\",\"nickname\":\"小明\",\"follow\":\"1\",\"groups\":[]}}");
        // The attention feed's dialog opens this screen with a plain intent.
        RecommendAttentionActivity activity = Robolectric.buildActivity(RecommendAttentionActivity.class).setup().get();
        StubServerRule.waitFor("the recommended users", () -> StartApp.visibleTexts(activity.getWindow().getDecorView()).contains("推荐画家"));
        assertTrue(StartApp.visibleTexts(activity.getWindow().getDecorView()).contains("推荐画家"));

        // The toolbar menu icon acts as the done button on this screen.
        activity.findViewById(R.id.iv_toolbar_menu).performClick();
        StubServerRule.waitFor("the refreshed user", activity::isFinishing);

        // The refresh request carries the id of the user from signIn.
        assertEquals("42", server.request("AndroidApi/user.php?m=change").param("userid"));
        assertEquals("1", GlobalInfoManager.getUserInfo(activity).getFollow());
        assertTrue(activity.isFinishing());
    }
}
