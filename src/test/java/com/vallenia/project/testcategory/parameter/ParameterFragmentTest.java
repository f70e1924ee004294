/*
 * Tests the filter bar of the category screen's ParameterFragment tab. Each filter opens a popup
 * dialog whose options come from the server, and tapping one reloads the consumelist draws from
 * page 1. choose clears the log, reopens the popup until the option appears, taps it and waits for
 * the page-1 request, which the tests inspect for the filter's parameters. Each test sets page
 * before calling choose, since popup finds its filter views there.
 */
package com.vallenia.project.testcategory.parameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testcategory.CategoryActivity;
import com.vallenia.project.testcategory.CategoryActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ParameterFragmentTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Root view of the ParameterFragment, set by each test before choose or popup runs.
     */
    private View page;

    /**
     * Opens a filter's popup and taps one of its options; returns the request of the list's first page that
     * follows (the list may still ask for a next page under the filter before).
     */
    private StubServer.Request choose(int filter, String option) {
        // Clearing first means firstPage can only find a request sent after this option is tapped,
        // not one left from the earlier filter.
        server.server.clearRequests();
        View[] found = new View[1];
        // popup runs on every poll, so the dialog is reopened until its options have loaded. The
        // match is stored in a one-slot array because a lambda cannot assign a local variable.
        StubServerRule.waitFor("the option " + option, () -> (found[0] = find(popup(filter), option)) != null);
        found[0].performClick();
        StubServerRule.waitFor("the first page under " + option, () -> firstPage() != null);
        // firstPage is read again rather than kept from the poll, and it returns the same earliest
        // page-1 request in the log.
        return firstPage();
    }

    /**
     * Returns the first logged consumelist request whose page parameter is "1", or null if none;
     * requests for later pages are skipped.
     */
    private StubServer.Request firstPage() {
        return server.requests("AndroidApi/matching.php?m=consumelist").stream()
                .filter(request -> "1".equals(request.param("page"))).findFirst().orElse(null);
    }

    /** Opens a filter's popup (again while the options have not come) and lays it out. */
    private View popup(int filter) {
        // getLatestDialog returns the most recently shown dialog, which is taken as the one this
        // click opened.
        page.findViewById(filter).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        View decor = popup.getWindow().getDecorView();
        // 720 by 1280 pixels is the configured 360dp by 640dp screen at xhdpi's factor of 2. The
        // decor is measured exactly 720 wide and at most 1280 tall, then laid out, so views added
        // during layout exist before find walks the tree.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        decor.layout(0, 0, 720, decor.getMeasuredHeight());
        return decor;
    }

    /**
     * Depth-first search, in child order, for the first TextView whose text equals text exactly.
     * It returns null if none matches, so a partial or differently spaced label is not found.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void showsTheDrawsAndFiltersThemByTheChosenOptions() {
        CategoryActivity category = CategoryActivityTest.open(server);
        page = CategoryActivityTest.tab(category, ParameterFragment.class).getView();
        assertTrue(StartApp.visibleTexts(page).contains("荷塘月色"));

        StubServer.Request byTime = choose(R.id.fl_time, "1小时内");
        assertEquals("1小时内", ((TextView) page.findViewById(R.id.tv_time)).getText().toString());
        // Any key starting with consume passes, since the time filter's exact parameter name is
        // not pinned here. The params map serves as the failure message.
        assertTrue(byTime.params.toString(), byTime.params.keySet().stream().anyMatch(k -> k.startsWith("consume")));
        assertEquals("1", byTime.param("page"));

        StubServer.Request byCategory = choose(R.id.fl_category, "水彩");
        // 水彩 is sent as fication 4, and the earlier consume filter is still in the request, so
        // filters accumulate.
        assertEquals("4", byCategory.param("fication"));
        assertTrue(byCategory.params.keySet().stream().anyMatch(k -> k.startsWith("consume")));
    }

    @Test
    public void noLimitResetsTheFilterAndDropsIt() {
        CategoryActivity category = CategoryActivityTest.open(server);
        page = CategoryActivityTest.tab(category, ParameterFragment.class).getView();
        // A difficulty is chosen first so the reset has something to undo.
        choose(R.id.fl_easy, "简单");

        StubServer.Request reset = choose(R.id.fl_easy, "不限");

        // 不限 restores the filter's own label 难度 and the request carries no difficulty parameter.
        assertEquals("难度", ((TextView) page.findViewById(R.id.tv_easy)).getText().toString());
        assertFalse(reset.params.containsKey("difficulty"));
    }

    @Test
    public void aFilterWithNoDrawsEmptiesTheList() {
        CategoryActivity category = CategoryActivityTest.open(server);
        page = CategoryActivityTest.tab(category, ParameterFragment.class).getView();
        // data is an empty string instead of a list, as in an answer with no draws. It is
        // registered after opening so the first load still shows the earlier draws.
        server.server.respond("AndroidApi/matching.php?m=consumelist", "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":\"\"}");

        choose(R.id.fl_time, "1小时内");

        // The former draws disappear asynchronously, so the test waits until the earlier title is
        // no longer visible.
        StubServerRule.waitFor("the draws of the former filter to go", () -> !StartApp.visibleTexts(page).contains("荷塘月色"));
    }
}
