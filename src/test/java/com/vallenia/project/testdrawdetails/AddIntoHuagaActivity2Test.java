/*
 * Reaches AddIntoHuagaActivity2 from the drawing detail's add-to-portfolio button after signing
 * in, with the favorites list answered by one collection holding 2 items. The test checks that the
 * collection and drawing titles show. It then taps the first row's add button and checks the
 * favorites_count_add request and the count rising from 2 to 3. A second test builds the screen
 * with no extras and expects it to finish.
 */
package com.vallenia.project.testdrawdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AddIntoHuagaActivity2Test {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void listsTheUsersHuagaAndAddsTheDrawingToOne() {
        DrawDetailActivity detail = DrawDetailActivityTest.open(server, "0");
        // Signing in after the detail loads but before the tap makes the button start this screen
        // rather than the login screen.
        server.signIn("42", "小明");
        detail.findViewById(R.id.tv_add_portfolio).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        // Registered before the build so the list request made by the new screen finds this
        // answer.
        server.server.respond("AndroidApi/favorites.php?m=favorites_list", "{\"errorCode\":\"0\",\"errorMsg\":\"\","
                + "\"data\":[{\"id\":\"h1\",\"name\":\"山水集\",\"thumb\":\"http://img.example/h.jpg\",\"number\":\"2\","
                + "\"isfavorites\":false}]}");

        AddIntoHuagaActivity2 activity = Robolectric.buildActivity(AddIntoHuagaActivity2.class, intent).setup().get();
        StubServerRule.waitFor("the user's huaga", () -> StartApp.visibleTexts(activity.getWindow().getDecorView()).contains("《山水集》"));
        List<String> texts = StartApp.visibleTexts(activity.getWindow().getDecorView());
        // 《春山》 is the drawing title carried in from the detail screen's Intent and shown with the
        // collection names.
        assertTrue(texts.toString(), texts.contains("《山水集》") && texts.contains("《春山》"));

        RecyclerView rv = activity.findViewById(R.id.rv);
        rv.getChildAt(0).findViewById(R.id.iv_add_or_cancel).performClick();
        StubServer.Request add = server.awaitRequest("AndroidApi/favorites.php?m=favorites_count_add");
        // The row's count goes from the answer's number 2 to 共3篇 once the add goes through.
        StubServerRule.waitFor("the count to grow", () -> StartApp.visibleTexts(rv).contains("共3篇"));
        assertEquals("h1", add.param("id"));
        // paintid is the drawing id 7 from the detail answer, passed along in the Intent.
        assertEquals("7", add.param("paintid"));
        assertTrue(StartApp.visibleTexts(rv).contains("共3篇"));
    }

    @Test
    public void withoutTheDrawingIdTheScreenCloses() {
        assertTrue(Robolectric.buildActivity(AddIntoHuagaActivity2.class).setup().get().isFinishing());
    }
}
