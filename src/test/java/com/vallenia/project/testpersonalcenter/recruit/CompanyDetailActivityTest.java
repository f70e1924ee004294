/*
 * Exercises the company detail web screen, opened the way the recruitment list's lockResume bridge
 * call starts it. Bridge traffic is simulated both ways: js returns the intent a call starts, and
 * jsFromPage delivers a page callback such as isHaveResume or succeed. The tests cover the edit
 * cycle on the signed-in user's own company page, the login and verification rules for chatting,
 * and a share request showing a platform dialog that closes after a choice.
 */
package com.vallenia.project.testpersonalcenter.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.ui.chat.ChatActivity;
import com.vallenia.project.ui.login.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CompanyDetailActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void opensFromTheJobListAndEditsTheOwnCompanyPage() throws Exception {
        server.signIn("10042", "小明");
        CompanyDetailActivity company = open("10042");

        WebView wv = (WebView) company.findViewById(R.id.wv);
        assertEquals("公司详情", ((TextView) company.findViewById(R.id.tv_title)).getText().toString());
        // The page address ends with the id passed to open(), which here is the signed-in user's
        // own id.
        assertEquals("http://mall-test.paintapp.example/u/companyResume/10042", shadowOf(wv).getLastLoadedUrl());
        // The page reporting an existing resume is what is expected to give the preview button its
        // edit label; a succeed callback after saving switches it back.
        EnterpriseRecruitActivityTest.jsFromPage(company, "isHaveResume", true);
        TextView preview = (TextView) company.findViewById(R.id.tv_preview);
        assertEquals("修改", preview.getText().toString());
        // The first click starts editing and sends saveModify('modify'). The second asks the page
        // to save, and the label returns to 修改 only once succeed arrives.
        preview.performClick();
        assertEquals("完成", preview.getText().toString());
        assertEquals("javascript:saveModify('modify')", shadowOf(wv).getLastLoadedUrl());
        preview.performClick();
        assertEquals("javascript:saveModify('save')", shadowOf(wv).getLastLoadedUrl());
        EnterpriseRecruitActivityTest.jsFromPage(company, "succeed", true);
        assertEquals("修改", preview.getText().toString());

        Intent job = EnterpriseRecruitActivityTest.js(company, "jobShow", "31");
        assertEquals(FindRecruitActivity.class.getName(), job.getComponent().getClassName());
        assertEquals("31", job.getStringExtra("id"));
    }

    @Test
    public void chatNeedsALoginAndAVerifiedSide() throws Exception {
        // Nobody is signed in yet, so the chat call is expected to go to login.
        CompanyDetailActivity guest = open("10007");
        assertEquals(LoginActivity.class.getName(),
                EnterpriseRecruitActivityTest.js(guest, "chat", "10007", "画廊甲", "0").getComponent().getClassName());

        server.signIn("10042", "小明");
        CompanyDetailActivity company = open("10007");
        // The last argument is the state the page passes: with 3, the chat opens with the
        // company's id as tUserid; with 0, the verification prompt is shown instead.
        Intent chat = EnterpriseRecruitActivityTest.js(company, "chat", "10007", "画廊甲", "3");
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("10007", chat.getStringExtra("tUserid"));

        EnterpriseRecruitActivityTest.js(company, "chat", "10007", "画廊甲", "0");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(StartApp.visibleTexts(dialog.getWindow().getDecorView()).contains("您尚未认证，认证后才可以聊天，是否去认证？"));
    }

    @Test
    public void sharingOffersThePlatformsForTheCompanyPage() throws Exception {
        CompanyDetailActivity company = open("10007");
        EnterpriseRecruitActivityTest.js(company, "shares", "画廊甲", "https://img.example/logo.png");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Picking a platform is expected to dismiss the dialog, possibly after an asynchronous
        // step, which is why the test waits.
        dialog.findViewById(R.id.share_qq).performClick();
        StubServerRule.waitFor("the share dialog to close", () -> !dialog.isShowing());
        assertTrue(!dialog.isShowing());
    }

    /**
     * A new recruitment list is built on each call, and its lockResume bridge call with the same
     * id supplies the intent for the company screen; the wait covers the page load after setup.
     */
    private CompanyDetailActivity open(String id) throws Exception {
        EnterpriseRecruitActivity list = Robolectric.buildActivity(EnterpriseRecruitActivity.class,
                new Intent().putExtra("id", id)).setup().get();
        CompanyDetailActivity company = Robolectric.buildActivity(CompanyDetailActivity.class,
                EnterpriseRecruitActivityTest.js(list, "lockResume", id)).setup().get();
        StubServerRule.waitFor("the company page", () -> shadowOf((WebView) company.findViewById(R.id.wv)).getLastLoadedUrl() != null);
        return company;
    }
}
