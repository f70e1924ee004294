/*
 * Tests the picker's second tab, which lists the signed-in user's own draws. The draw endpoint is
 * scripted with one draw whose title contains a space and a br tag. The tab is opened and must
 * show that title with both removed, wrapped in title marks. The request must carry the user id,
 * and tapping the entry must put the draw's id in the picker's result.
 */
package com.vallenia.project.test.relatedraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RelateMyDrawFragmentTest {

    @Rule
    public StubServerRule server = new StubServerRule(new File("stubs/server/data"));

    @Test
    public void listsTheUsersOwnDrawsAndReturnsTheChosenOne() throws Exception {
        server.server.respond("AndroidApi/painting.php?m=painting", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":"
                + "[{\"id\":\"80\",\"userid\":\"42\",\"title\":\"秋 <br>山\",\"thumb\":\"\",\"exclusive\":\"1\"}]}");
        SelectRelateDrawActivity2 picker = SelectRelateDrawActivity2Test.open(server);

        // The helper waits until this exact text is visible, so the assertion below only confirms
        // what the wait already saw.
        View mine = SelectRelateDrawActivity2Test.page(picker, 1, RelateMyDrawFragment.class, "《秋山》");

        // User 42 is the one the picker helper signs in.
        assertEquals("42", server.request("AndroidApi/painting.php?m=painting").param("userid"));
        // The visible texts are passed as the failure message, so a failing check shows what
        // actually appeared.
        assertTrue(StartApp.visibleTexts(mine).toString(), StartApp.visibleTexts(mine).contains("《秋山》"));
        mine.findViewById(R.id.ll_content).performClick();
        assertEquals("80", shadowOf(picker).getResultIntent().getStringExtra("drawId"));
    }
}
