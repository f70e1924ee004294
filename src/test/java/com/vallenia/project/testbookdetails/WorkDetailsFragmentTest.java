/*
 * Exercises the web page hosted by WorkDetailsFragment inside the works screen. Page calls go
 * through DrawDetailActivityTest.callPage, which returns the intent a call starts, and replies to
 * the page are read back as the WebView's last loaded URL. A third test rotates the screen and
 * checks that the day picker still reaches the newest page.
 */
package com.vallenia.project.testbookdetails;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.test.ApictureOfDayFragmentTest;
import com.vallenia.project.testdrawdetails.DrawDetailActivityTest;
import com.vallenia.project.ui.login.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WorkDetailsFragmentTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void opensAWorkThePageNamesAndGuardsComments() throws Exception {
        WorksDetailsActivity activity = WorksDetailsActivityTest.open();
        WebView wv = DrawDetailActivityTest.webView(activity, WorkDetailsFragment.class);

        // A copysContent call with work id 33 opens the detail screen with that id; goComment with
        // nobody signed in lands on the login screen instead.
        Intent work = DrawDetailActivityTest.callPage(wv, "copysContent", "33", "9", "临摹春山", "t.jpg");
        assertEquals(OpusDetailActivity2.class.getName(), work.getComponent().getClassName());
        assertEquals("33", work.getStringExtra("id"));
        assertEquals(LoginActivity.class.getName(),
                DrawDetailActivityTest.callPage(wv, "goComment", "0", "1", "33", "9").getComponent().getClassName());

        // The comment box is left empty here, so the send tap is expected to stop at the
        // empty-comment toast.
        activity.findViewById(R.id.iv_comment).performClick();
        assertEquals("评论不能为空!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyTheWorksPageIsHandedTheLogin() throws Exception {
        server.signIn("42", "小明");
        WebView wv = DrawDetailActivityTest.webView(WorksDetailsActivityTest.open(), WorkDetailsFragment.class);

        // The isLogin reply depends on the page's current URL: on the test-mall host user 42 gets
        // its id and the token t42, and anywhere else both are sent as -1.
        wv.loadUrl("http://test-mall.example/copys");
        DrawDetailActivityTest.callPage(wv, "isLogin");
        assertEquals("javascript:UAUidToken('42','t42')", shadowOf(wv).getLastLoadedUrl());

        wv.loadUrl("http://elsewhere.example/"); // a link the page followed
        DrawDetailActivityTest.callPage(wv, "isLogin");
        assertEquals("javascript:UAUidToken('-1','-1')", shadowOf(wv).getLastLoadedUrl());
    }

    @Test
    public void theWorksComeBackAfterARotationAndStillTurnByDay() {
        ActivityController<WorksDetailsActivity> controller = Robolectric.buildActivity(WorksDetailsActivity.class).setup();
        StubServerRule.waitFor("the tabs", () -> StartApp.visibleTexts(controller.get().getWindow().getDecorView()).contains("热门"));

        // recreate rebuilds the activity, so the tabs are awaited again and the day pick is made
        // on the new instance, not the old one.
        WorksDetailsActivity rotated = controller.recreate().get();
        StubServerRule.waitFor("the tabs again", () -> StartApp.visibleTexts(rotated.getWindow().getDecorView()).contains("热门"));
        rotated.findViewById(R.id.iv_calendar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select).performClick();

        StubServerRule.waitFor("the newest page to turn", () -> String.valueOf(shadowOf(ApictureOfDayFragmentTest
                .web(rotated, "最新")).getLastLoadedUrl()).startsWith("javascript:turnoverTime('"));
    }
}
