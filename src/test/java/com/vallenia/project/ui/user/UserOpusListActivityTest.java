/*
 * Opens UserOpusListActivity from the tv_opus entry on the My tab with user 42 signed in. It
 * checks that painting_copys is requested for that user, that the toolbar reads 我的作品, and that the
 * served work's content text is shown.
 */
package com.vallenia.project.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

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
public class UserOpusListActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void opensFromMyWithTheUsersWorks() {
        // One work by user 42. Its content, 临摹一幅荷花, is the text that is checked, not its
        // painttitle.
        server.server.respond("AndroidApi/painting.php?m=painting_copys", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":["
                + "{\"id\":\"8\",\"userid\":\"42\",\"nickname\":\"小明\",\"content\":\"临摹一幅荷花\",\"painttitle\":\"春日荷塘\"}]}");
        Activity activity = openFromMy(R.id.tv_opus, UserOpusListActivity.class);
        StubServerRule.waitFor("the user's works", () -> StartApp.visibleTexts(activity.getWindow().getDecorView()).contains("临摹一幅荷花"));

        // The works list is requested with the signed-in user's id.
        assertEquals("42", server.request("AndroidApi/painting.php?m=painting_copys").param("userid"));
        // The toolbar title for the user's own works is 我的作品.
        assertEquals("我的作品", ((TextView) activity.findViewById(R.id.tv_toolbar_title)).getText().toString());
        List<String> texts = StartApp.visibleTexts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("临摹一幅荷花"));
    }

    /**
     * Registers the update-check reply and signs in 42 before building the home screen. It then
     * opens the My tab, clicks the entry, and builds the screen under test from the intent that
     * was started.
     */
    private Activity openFromMy(int id, Class<? extends Activity> screen) {
        server.server.respond("AndroidApi/other.php?m=updata", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":{\"versioncode\":\"1\"}}");
        server.signIn("42", "小明");
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class).setup().get();
        home.findViewById(R.id.bottombar_my).performClick();
        home.findViewById(id).performClick();
        return Robolectric.buildActivity(screen, shadowOf(home).getNextStartedActivity()).setup().get();
    }
}
