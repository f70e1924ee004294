/*
 * Opens MatchSListActivity from the Intent that the materials page starts after choice 12, and
 * checks the page it loads and what its JavaScript bridge starts. Its two static helpers are
 * shared with MatchSDetailActivityTest: open waits for the web view to load a URL, and call runs a
 * one-String method on the androidJs bridge and returns the activity it started.
 */
package com.vallenia.project.testcategory.matchSpectrum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testuser.UserDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MatchSListActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Returns only once the web view has recorded a loaded URL, so callers can compare it or use
     * the bridge.
     */
    static MatchSListActivity open(StubServerRule server) throws Exception {
        MatchSListActivity list = Robolectric.buildActivity(MatchSListActivity.class,
                MatchSpectrumFragmentTest.choose(server, "12")).setup().get();
        StubServerRule.waitFor("the matches page", () -> shadowOf((WebView) list.findViewById(R.id.wv)).getLastLoadedUrl() != null);
        return list;
    }

    /**
     * Finds the bridge object registered as androidJs, looks up a public method taking one String
     * by name and invokes it with value. getNextStartedActivity then pops the Intent it started,
     * or null if none. getMethod sees only public methods, so a missing or differently typed
     * method throws NoSuchMethodException.
     */
    static Intent call(android.app.Activity activity, String method, String value) throws Exception {
        Object js = shadowOf((WebView) activity.findViewById(R.id.wv)).getJavascriptInterface("androidJs");
        js.getClass().getMethod(method, String.class).invoke(js, value);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsTheMatchesOfTheChoiceAndOpensThemAndTheirUsers() throws Exception {
        MatchSListActivity list = open(server);
        assertEquals("http://test-mall.example/intelligent_choice/material/12",
                shadowOf((WebView) list.findViewById(R.id.wv)).getLastLoadedUrl());

        Intent detail = call(list, "intelligentChoiceMaterialList", "44");
        assertEquals(MatchSDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("44", detail.getStringExtra("id"));
        Intent user = call(list, "goUserCenter", "9");
        assertEquals(UserDetailActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("9", user.getStringExtra("id"));

        // The toolbar back button finishes the list screen.
        list.findViewById(R.id.iv_toolbar_back).performClick();
        assertTrue(list.isFinishing());
    }
}
