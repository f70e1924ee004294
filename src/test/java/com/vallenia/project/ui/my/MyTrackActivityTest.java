/*
 * Robolectric test that opens the browsing-track screen from the My tab with one day holding one
 * item, and checks that the day heading and item title are shown. It then clears the track through
 * the toolbar menu and its confirmation dialog. After confirming, it waits for the success toast
 * and checks that a delete request went out and that the item is no longer shown.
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyTrackActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void opensFromMyListsTheTrackByDayAndClearsIt() {
        // Each element of the track list is one day: addtimest is the heading and list holds the
        // items under it.
        MyTrackActivity activity = open("[{\"addtimest\":\"2024-05-01\",\"list\":[{\"id\":\"1\",\"catid\":\"6\",\"title\":\"看过的山水\",\"thumb\":\"http://img.app.example/t.jpg\"}]}]");
        StubServerRule.waitFor("the track", () -> StartApp.visibleTexts(activity.getWindow().getDecorView()).contains("看过的山水"));

        List<String> texts = StartApp.visibleTexts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("2024-05-01") && texts.contains("看过的山水"));

        activity.findViewById(R.id.iv_toolbar_menu).performClick();
        // The menu opens a dialog, and clicking its positive button is what sends the clear
        // request.
        ShadowDialog.getLatestDialog().findViewById(R.id.materialdialog_positive).performClick();
        StubServerRule.waitFor("the cleared track", () -> "清除成功".equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(server.request("AndroidApi/other.php?m=examine_del") != null);
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        // The item must be gone from the screen, not just the request sent.
        assertTrue(!StartApp.visibleTexts(activity.getWindow().getDecorView()).contains("看过的山水"));
    }

    /**
     * Same route as the other My tests: stub the track list, sign in, stub the version check, then
     * go from the main screen to the My tab to the track entry.
     */
    private MyTrackActivity open(String list) {
        server.server.respond("AndroidApi/other.php?m=examine_list", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":" + list + "}");
        server.signIn("42", "小明");
        server.server.respond("AndroidApi/other.php?m=updata", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"versioncode\":\"1\"}}");
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class).setup().get();
        home.findViewById(R.id.bottombar_my).performClick();
        home.findViewById(R.id.tv_track).performClick();
        MyTrackActivity activity = Robolectric.buildActivity(MyTrackActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        return activity;
    }

}
