/*
 * Robolectric test that reaches the drafts screen from the My tab of the main screen with one
 * stubbed draft. It checks that the draft title is shown and that the list request carried the
 * signed-in user's id.
 */
package com.vallenia.project.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testfind.Home2Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyDraftActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void opensFromMyAndListsTheDraftsTheServerSent() {
        // open takes only the data array and wraps it in the response envelope with errorCode 0.
        MyDraftActivity activity = open("[{\"draftid\":\"1\",\"title\":\"未完成的山水\",\"thumb\":\"\"}]");
        StubServerRule.waitFor("the drafts", () -> StartApp.visibleTexts(activity.getWindow().getDecorView()).contains("未完成的山水"));

        assertEquals("42", server.request("AndroidApi/draft.php?m=painting_draft_list").param("userid"));
        assertTrue(StartApp.visibleTexts(activity.getWindow().getDecorView()).contains("未完成的山水"));
    }

    /**
     * Stubs and sign-in come first because building Home2Activity runs it through to resume. The
     * My tab is clicked before the drafts entry on it, and the drafts screen is built from the
     * intent that second click started.
     */
    private MyDraftActivity open(String list) {
        server.server.respond("AndroidApi/draft.php?m=painting_draft_list", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":" + list + "}");
        server.signIn("42", "小明");
        server.server.respond("AndroidApi/other.php?m=updata", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"versioncode\":\"1\"}}");
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class).setup().get();
        home.findViewById(R.id.bottombar_my).performClick();
        home.findViewById(R.id.tv_draft).performClick();
        MyDraftActivity activity = Robolectric.buildActivity(MyDraftActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        return activity;
    }

}
