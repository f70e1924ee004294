/*
 * Robolectric test that opens the intro screen from the My tab. It checks that the intro HTML
 * returned by the detail resume call is loaded into the web view and that the request carried user
 * 42. It then taps the toolbar menu and checks that the editor is started with the same HTML as
 * its originalIntro extra. No @Config qualifiers are set, so this test runs on Robolectric's
 * default device.
 */
package com.vallenia.project.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testfind.Home2Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyIntroActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void opensFromMyShowsTheIntroAndHandsItToTheEditor() {
        // Here data is a bare HTML string, not an object.
        server.server.respond("AndroidApi/user.php?m=detail_resume", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":\"<p>画了十年山水</p>\"}");
        server.signIn("42", "小明");
        server.server.respond("AndroidApi/other.php?m=updata", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"versioncode\":\"1\"}}");
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class).setup().get();
        home.findViewById(R.id.bottombar_my).performClick();
        home.findViewById(R.id.tv_intro).performClick();
        MyIntroActivity activity = Robolectric.buildActivity(MyIntroActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The shadow web view records the last loadDataWithBaseURL call, which stays null until
        // the screen has loaded the intro.
        StubServerRule.waitFor("the intro", () -> shadowOf((WebView) activity.findViewById(R.id.wv)).getLastLoadDataWithBaseURL() != null);

        assertEquals("42", server.request("AndroidApi/user.php?m=detail_resume").param("userid"));
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.wv)).getLastLoadDataWithBaseURL().data.contains("<p>画了十年山水</p>"));

        activity.findViewById(R.id.iv_toolbar_menu).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditMyIntroActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("<p>画了十年山水</p>", started.getStringExtra("originalIntro"));
    }
}
