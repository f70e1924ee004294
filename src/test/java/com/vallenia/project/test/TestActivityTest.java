/*
 * Builds the test screen directly and waits until its tab strip shows all four tab labels. It
 * checks that the push icon has an image and that tapping it shows a toast. It also checks that
 * tapping the search bar starts the search activity.
 */
package com.vallenia.project.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.ui.search.SearchActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Nothing in the app starts this screen; it is declared, and opens as declared. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TestActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule(new File("stubs/server/data"));

    @Test
    public void showsTheFourTabsAndItsButtonsWork() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // The tab labels appear asynchronously, so the test waits for all four before asserting on
        // them.
        StubServerRule.waitFor("the tabs", () -> StartApp.visibleTexts(activity.findViewById(R.id.t1))
                .containsAll(java.util.Arrays.asList("首页", "知识", "集锦", "画夹")));

        assertTrue(StartApp.visibleTexts(activity.findViewById(R.id.t1)).containsAll(
                java.util.Arrays.asList("首页", "知识", "集锦", "画夹")));
        // Checks only that some drawable is set on the push icon, not which one.
        assertNotNull(((ImageView) activity.findViewById(R.id.push_iv)).getDrawable());
        activity.findViewById(R.id.push_iv).performClick();
        assertEquals("消息", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.ll_search).performClick();
        // getNextStartedActivity is null when nothing was started, which would end in
        // NullPointerException here rather than in an assertion failure.
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
