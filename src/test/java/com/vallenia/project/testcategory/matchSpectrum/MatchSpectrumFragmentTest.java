/*
 * Checks the materials tab of the category screen. choose opens CategoryActivity, takes the
 * MatchSpectrumFragment tab's web view and confirms it loaded the materials page. It then calls
 * the page's materialChoiceOk bridge method with a choice id. The resulting Intent is what
 * MatchSListActivityTest builds its screen from, and the test checks that it targets
 * MatchSListActivity and carries the id.
 */
package com.vallenia.project.testcategory.matchSpectrum;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.vallenia.project.StubServerRule;
import com.vallenia.project.testcategory.CategoryActivity;
import com.vallenia.project.testcategory.CategoryActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MatchSpectrumFragmentTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** The materials page of the category screen, after a person chose materials on it. */
    static Intent choose(StubServerRule server, String id) throws Exception {
        CategoryActivity category = CategoryActivityTest.open(server);
        WebView wv = CategoryActivityTest.web(CategoryActivityTest.tab(category, MatchSpectrumFragment.class));
        // The page must have loaded before its bridge is used, and this assertion fails early if
        // the tab shows a different URL.
        assertEquals("http://test-mall.example/materials", shadowOf(wv).getLastLoadedUrl());
        Object js = shadowOf(wv).getJavascriptInterface("androidJs");
        js.getClass().getMethod("materialChoiceOk", String.class).invoke(js, id);
        // Returns the next Intent started from the category activity, or null if materialChoiceOk
        // started nothing.
        return shadowOf(category).getNextStartedActivity();
    }

    @Test
    public void showsTheMaterialsAndOpensTheMatchingList() throws Exception {
        Intent started = choose(server, "12");

        assertEquals(MatchSListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("12", started.getStringExtra("id"));
    }
}
