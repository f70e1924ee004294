/*
 * Builds MatchSDetailActivity from the Intent that the match list's androidJs bridge starts for
 * material 44. It checks the URL the web view loads, and that the page's toDrawableDetail call
 * starts DrawDetailActivity with the drawing id. Both bridge calls go through
 * MatchSListActivityTest.call, which returns the next started activity.
 */
package com.vallenia.project.testcategory.matchSpectrum;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testdrawdetails.DrawDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MatchSDetailActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void showsTheMatchAndOpensItsDraw() throws Exception {
        Intent intent = MatchSListActivityTest.call(MatchSListActivityTest.open(server), "intelligentChoiceMaterialList", "44");
        MatchSDetailActivity detail = Robolectric.buildActivity(MatchSDetailActivity.class, intent).setup().get();
        // The URL is recorded only once loading starts, so the test waits for a non-null last URL
        // before comparing it. The Intent's id 44 ends the path.
        StubServerRule.waitFor("the match page", () -> shadowOf((WebView) detail.findViewById(R.id.wv)).getLastLoadedUrl() != null);
        assertEquals("http://test-mall.example/intelligent_choice_list/material/44",
                shadowOf((WebView) detail.findViewById(R.id.wv)).getLastLoadedUrl());

        Intent draw = MatchSListActivityTest.call(detail, "toDrawableDetail", "31");
        assertEquals(DrawDetailActivity.class.getName(), draw.getComponent().getClassName());
        assertEquals("31", draw.getStringExtra("id"));
    }
}
