/*
 * Tests the resume web page from two sides, using EnterpriseRecruitActivityTest's user, jsFromPage
 * and js helpers. Opening one's own resume from the user page loads the resume URL for that id.
 * When the page reports an existing resume, the button shows the modify label. Two taps on it load
 * first the modify script and then the save script into the page, and a succeed callback leaves
 * the modify label in place. A chat call from the page opens ChatActivity for another user id, but
 * shows a refusal dialog when the id is the signed-in user's own.
 */
package com.vallenia.project.testpersonalcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testpersonalcenter.recruit.EnterpriseRecruitActivityTest;
import com.vallenia.project.testuser.UserDetailActivity;
import com.vallenia.project.ui.chat.ChatActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ResumeCenterActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void theOwnResumeFromTheUserPageIsEditedThroughThePage() throws Exception {
        server.signIn("10042", "小明");
        UserDetailActivity user = EnterpriseRecruitActivityTest.user(server, "10042");
        user.findViewById(R.id.ll_resume).performClick();
        // Built from the intent the resume row started, so the resume screen receives whatever
        // extras the user page set.
        ResumeCenterActivity resume = Robolectric.buildActivity(ResumeCenterActivity.class,
                shadowOf(user).getNextStartedActivity()).setup().get();
        WebView wv = (WebView) resume.findViewById(R.id.wv);
        StubServerRule.waitFor("the resume page", () -> shadowOf(wv).getLastLoadedUrl() != null);
        // The loaded URL ends with the signed-in id, 10042.
        assertEquals("https://test-web.app-service.example/u/newResume/10042", shadowOf(wv).getLastLoadedUrl());

        EnterpriseRecruitActivityTest.jsFromPage(resume, "isHaveResume", true);
        TextView preview = (TextView) resume.findViewById(R.id.tv_preview);
        // After the page reports that a resume exists, the button shows the modify label.
        assertEquals("修改", preview.getText().toString());
        preview.performClick();
        // Taps alternate, with the first loading saveModify('modify') into the page and the second
        // saveModify('save').
        assertEquals("javascript:saveModify('modify')", shadowOf(wv).getLastLoadedUrl());
        preview.performClick();
        assertEquals("javascript:saveModify('save')", shadowOf(wv).getLastLoadedUrl());
        EnterpriseRecruitActivityTest.jsFromPage(resume, "succeed", true);
        // After the succeed callback, the label reads as modify again.
        assertEquals("修改", preview.getText().toString());
    }

    @Test
    public void chatFromAResumeGoesToAVerifiedOtherUserButNotToOneself() throws Exception {
        server.signIn("10042", "小明");
        ResumeCenterActivity resume = Robolectric.buildActivity(ResumeCenterActivity.class,
                new Intent().putExtra("id", "10007")).setup().get();

        // js returns the intent started by the bridge call, here the chat screen for id 10007.
        Intent chat = EnterpriseRecruitActivityTest.js(resume, "chat", "10007", "画家甲", "3");
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("10007", chat.getStringExtra("tUserid"));

        // Passing the signed-in id 10042 starts no chat. The test looks for the refusal text in
        // the latest dialog instead.
        EnterpriseRecruitActivityTest.js(resume, "chat", "10042", "小明", "3");
        assertTrue(StartApp.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("不能和自己聊天！"));
    }
}
