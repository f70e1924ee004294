/*
 * Exercises the activity editor web page for a signed-in user who opens it from their own user
 * detail page. Bridge calls from the page are simulated with the EnterpriseRecruitActivityTest
 * helpers, which return the intent each call starts. The first test checks the page address built
 * from the user id, that a site call opens place search and passes the chosen place back to the
 * page as a javascript: call, and that showActive opens the exercise detail with its id. The
 * second test follows the publish button through the verification prompt, the verification screen
 * and its result, then checks that a verified user's publish click asks the page to save.
 */
package com.vallenia.project.testpersonalcenter.actvities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.manager.GlobalInfoManager;
import com.vallenia.project.testpersonalcenter.recruit.EnterpriseRecruitActivityTest;
import com.vallenia.project.testauth.MyAuthenticationActivity;
import com.vallenia.project.testpersonalcenter.recruit.FindExerciseActivity;
import com.vallenia.project.testuser.UserDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FlexibleActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void theOwnersActivityEntryOpensTheEditorWhichPicksAPlaceAndOpensAnActivity() throws Exception {
        FlexibleActivity flexible = open();
        WebView wv = EnterpriseRecruitActivityTest.webView(flexible);
        assertEquals("http://test-mall.shop.example/u/activityUp/10042", shadowOf(wv).getLastLoadedUrl());

        // js(..., "site") invokes the bridge method and returns the started intent. Answering it
        // with RESULT_OK and a content extra simulates picking a place, which the activity is
        // expected to hand to the page's site function.
        Intent place = EnterpriseRecruitActivityTest.js(flexible, "site");
        assertEquals(SearchPlaceActivity.class.getName(), place.getComponent().getClassName());
        shadowOf(flexible).receiveResult(place, Activity.RESULT_OK, new Intent().putExtra("content", "西湖美术馆"));
        // The result is handled asynchronously, so the test waits until the last loaded URL
        // switches from the page address to a javascript: call.
        StubServerRule.waitFor("the place handed to the page", () -> shadowOf(wv).getLastLoadedUrl().startsWith("javascript:"));
        assertEquals("javascript:site(\"西湖美术馆\")", shadowOf(wv).getLastLoadedUrl());

        Intent exercise = EnterpriseRecruitActivityTest.js(flexible, "showActive", "22");
        assertEquals(FindExerciseActivity.class.getName(), exercise.getComponent().getClassName());
        assertEquals("22", exercise.getStringExtra("id"));
    }

    @Test
    public void publishingNeedsAVerifiedUserAndTheReturnFromVerifyingKeepsThePlace() throws Exception {
        FlexibleActivity flexible = open();
        WebView wv = EnterpriseRecruitActivityTest.webView(flexible);
        flexible.findViewById(R.id.tv_preview).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(StartApp.visibleTexts(dialog.getWindow().getDecorView()).contains("您尚未认证，认证后才可以发布活动，是否去认证？"));
        // Two dialogs follow each other: the prompt's positive button opens a second dialog, and
        // its iv_sure button starts the verification screen.
        dialog.findViewById(R.id.materialdialog_positive).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_sure).performClick();
        Intent auth = shadowOf(flexible).getNextStartedActivity();
        assertEquals(MyAuthenticationActivity.class.getName(), auth.getComponent().getClassName());

        // The refreshed user with iscard 3 is queued before the auth result is returned, since
        // handling that result is what fetches the user again. The last loaded URL staying at the
        // page address afterwards shows that the page was not reloaded.
        server.server.respond("AndroidApi/user.php?m=change", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":"
                + "{\"userid\":\"10042\",\"nickname\":\"小明\",\"iscard\":\"3\",\"groups\":[]}}");
        shadowOf(flexible).receiveResult(auth, Activity.RESULT_OK, new Intent().putExtra("auth", true));
        StubServerRule.waitFor("the verified user", () -> "3".equals(GlobalInfoManager.getUserInfo(flexible).getIscard()));
        assertEquals("http://test-mall.shop.example/u/activityUp/10042", shadowOf(wv).getLastLoadedUrl());

        flexible.findViewById(R.id.tv_preview).performClick();
        StubServerRule.waitFor("the page to be saved", () -> shadowOf(wv).getLastLoadedUrl().startsWith("javascript:"));
        assertEquals("javascript:saveModify('save')", shadowOf(wv).getLastLoadedUrl());
    }

    /**
     * Signs in with the same id the user page is opened for, so the user page is the signed-in
     * user's own and its ll_activity entry leads to the editor.
     */
    private FlexibleActivity open() {
        server.signIn("10042", "小明");
        UserDetailActivity user = EnterpriseRecruitActivityTest.user(server, "10042");
        user.findViewById(R.id.ll_activity).performClick();
        return Robolectric.buildActivity(FlexibleActivity.class, shadowOf(user).getNextStartedActivity()).setup().get();
    }
}
