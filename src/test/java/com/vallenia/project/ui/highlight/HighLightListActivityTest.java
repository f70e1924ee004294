/*
 * Checks the list of highlight collections, starting from the button in the draw home page's
 * header that opens it. The stub server answers highlights_total with a single collection. The
 * test then checks the text that collection shows, the page number of the first request, and the
 * extras passed to the screen that lists its draws.
 */
package com.vallenia.project.ui.highlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.widget.DrawNavigationView0825;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HighLightListActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The draw home page's header opens the list of highlight collections. */
    private HighLightListActivity open() {
        // A bare Activity is enough to host the navigation header, which is built directly in
        // code, so its highlight button can be tapped without starting the full home screen.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        new DrawNavigationView0825(home).findViewById(R.id.tv_highlight).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        HighLightListActivity list = Robolectric.buildActivity(HighLightListActivity.class, intent).setup().get();
        StubServerRule.waitFor("the collections", () -> StartApp.visibleTexts(list.getWindow().getDecorView()).contains("山水集锦"));
        return list;
    }

    @Test
    public void showsTheCollectionsAndOpensOne() {
        // The server's number 15 is expected on screen as 15篇画谱, next to the keyname.
        server.server.respond("AndroidApi/favorites.php?m=highlights_total", "{\"errorCode\":\"0\",\"errorMsg\":\"\","
                + "\"data\":[{\"id\":\"7\",\"keyname\":\"山水集锦\",\"thumb\":\"\",\"number\":\"15\"}]}");
        HighLightListActivity list = open();

        List<String> texts = StartApp.visibleTexts(list.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("山水集锦") && texts.contains("15篇画谱"));
        // The first load of the list asks for page 1.
        assertEquals("1", server.request("AndroidApi/favorites.php?m=highlights_total").param("page"));

        // R.id.iv is the image of the only row, and the intent it starts must name the draw list
        // and carry the row's id 7 and its keyname as name.
        list.findViewById(R.id.iv).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(HighLightDrawListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("7", started.getStringExtra("id"));
        assertEquals("山水集锦", started.getStringExtra("name"));
    }
}
