/*
 * Robolectric tests of HighlightsFragment, the third page of the home screen's drawing pager. tab
 * turns the pager to a position and waits until a child fragment of the given type inside
 * fragment_draw2 has a view; other test classes reuse it. highlightsTab stubs highlights_total and
 * opens that tab. openFirstHighlight checks the one stubbed highlight and clicks it, returning the
 * started intent, and the tests check that intent and the empty-data case.
 */
package com.vallenia.project.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testfind.Home2Activity;
import com.vallenia.project.ui.highlight.HighLightDrawListActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HighlightsFragmentTest {

    @Rule
    public StubServerRule server = new StubServerRule(new File("stubs/server/data"));

    /** The view of the given tab of the home screen's drawing page (FragmentDraw2), turned to it. */
    static View tab(Home2Activity home, int position, Class<?> type) {
        ((ViewPager) home.findViewById(R.id.vp)).setCurrentItem(position);
        // A one-element array lets the lambda hand the found view back, because a lambda can only
        // capture effectively final locals.
        View[] view = new View[1];
        StubServerRule.waitFor("the tab " + type.getSimpleName(), () -> {
            // All child fragments of the fragment_draw2 fragment are scanned. If more than one
            // matches the type, the last one with a view wins.
            for (Fragment page : home.getSupportFragmentManager().findFragmentById(R.id.fragment_draw2)
                    .getChildFragmentManager().getFragments()) {
                if (type.isInstance(page)) {
                    view[0] = page.getView();
                }
            }
            // The pager may create the page, or its view, after setCurrentItem, so the wait ends
            // only when a view exists.
            return view[0] != null;
        });
        return view[0];
    }

    private static View highlightsTab(StubServerRule server, String body) {
        server.server.respond("AndroidApi/favorites.php?m=highlights_total", body);
        // Position 2 of the pager is the highlights page.
        return tab(Robolectric.buildActivity(Home2Activity.class).setup().get(), 2, HighlightsFragment.class);
    }

    static Intent openFirstHighlight(StubServerRule server) {
        View page = highlightsTab(server, "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":[{\"id\":\"15\","
                + "\"keyname\":\"春日集锦\",\"thumb\":\"http://img.app.example/h.png\",\"number\":\"12\"}]}");
        StubServerRule.waitFor("the highlight", () -> StartApp.visibleTexts(page).contains("春日集锦"));
        List<String> texts = StartApp.visibleTexts(page);
        // The count field "12" is shown as "共有12篇画谱". Both texts are checked, and the whole list
        // is the failure message.
        assertTrue(texts.toString(), texts.contains("春日集锦") && texts.contains("共有12篇画谱"));
        page.findViewById(R.id.ll_content).performClick();
        // The page's context is the activity, which is cast so that its shadow can give the intent
        // the click started.
        return shadowOf((android.app.Activity) page.getContext()).getNextStartedActivity();
    }

    @Test
    public void showsTheHighlightsTheServerSentAndOpensOne() {
        Intent intent = openFirstHighlight(server);

        assertEquals(HighLightDrawListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("15", intent.getStringExtra("id"));
        assertEquals("春日集锦", intent.getStringExtra("name"));
        // The first load asks for page 1.
        assertEquals("1", server.request("AndroidApi/favorites.php?m=highlights_total").param("page"));
    }

    @Test
    public void emptyDataShowsNoHighlights() {
        // data is an empty string instead of a list.
        View page = highlightsTab(server, "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":\"\"}");
        StubServerRule.waitFor("the empty list", () -> page.findViewById(R.id.easyrecyclerview_empty).isShown());

        // No row was inflated, so no ll_content view exists in the page.
        assertTrue(page.findViewById(R.id.ll_content) == null);
    }
}
