/*
 * Robolectric test that opens the album screen from the My tab with one stubbed album. It checks
 * that the request carried the signed-in id and that the album's name and introduction are shown.
 * It then taps the toolbar menu and expects a screen started for result with the class's
 * new-or-edit request code.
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

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MyHuagaActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void opensFromMyListsTheAlbumsAndOffersANewOne() {
        MyHuagaActivity activity = open("[{\"id\":\"3\",\"userid\":\"42\",\"name\":\"我的山水夹\",\"introduce\":\"收集山水\",\"number\":\"4\",\"thumb\":\"\"}]");
        // Waits on the introduction text; the name is checked below once the introduction is
        // there.
        StubServerRule.waitFor("the albums", () -> StartApp.visibleTexts(activity.getWindow().getDecorView()).contains("收集山水"));

        assertEquals("42", server.request("AndroidApi/favorites.php?m=favorites_list").param("userid"));
        List<String> texts = StartApp.visibleTexts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("我的山水夹") && texts.contains("收集山水"));

        activity.findViewById(R.id.iv_toolbar_menu).performClick();
        // getNextStartedActivityForResult yields null when nothing was started for result, so a
        // menu that starts nothing fails here with a NullPointerException rather than an
        // assertion.
        assertEquals(MyHuagaActivity.REQUEST_NEW_OR_EDIT, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    /**
     * Stubs the favorites list with the given array, signs in as 42, then goes from the main
     * screen to the My tab to the album entry.
     */
    private MyHuagaActivity open(String list) {
        server.server.respond("AndroidApi/favorites.php?m=favorites_list", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":" + list + "}");
        server.signIn("42", "小明");
        server.server.respond("AndroidApi/other.php?m=updata", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"versioncode\":\"1\"}}");
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class).setup().get();
        home.findViewById(R.id.bottombar_my).performClick();
        home.findViewById(R.id.tv_huaga).performClick();
        MyHuagaActivity activity = Robolectric.buildActivity(MyHuagaActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        return activity;
    }

}
