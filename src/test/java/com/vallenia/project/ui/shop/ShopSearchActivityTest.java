/*
 * Tests the shop search screen opened from the shop tab's search bar. A submitted keyword loads
 * the results page, hides the history panel while the progress bar shows, and keeps the keyword in
 * the history; a result link opens the detail screen. An empty keyword loads nothing and leaves
 * the history showing. Every test runs at one fixed phone screen configuration.
 */
package com.vallenia.project.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testfind.Home2Activity;
import com.vallenia.project.ui.home.FragmentShop;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShopSearchActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule(new File("stubs/server/data"));

    @Test
    public void searchBarOpensTheSearchAndAKeywordLoadsItsResultsAndKeepsItInTheHistory() {
        ShopSearchActivity search = openFromShop();
        submit(search, "水彩纸");

        // The keyword appears in the query exactly as typed, without encoding.
        assertEquals("http://test-mall.shop.example/mall/search?key=水彩纸", shadowOf(page(search)).getLastLoadedUrl());
        assertEquals(View.GONE, search.findViewById(R.id.fl_history).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.progress).getVisibility());
        ((EditText) search.findViewById(R.id.et_search)).setText("");
        // With the box cleared, the keyword can only be visible through the history list.
        assertTrue(StartApp.visibleTexts(search.getWindow().getDecorView()).contains("水彩纸"));

        ((ShopSearchActivity.JSInterface) shadowOf(page(search)).getJavascriptInterface("androidJs"))
                .RoutePush("mallDetail", "mall/detail?id=8");
        shadowOf(Looper.getMainLooper()).idle();
        // The detail route resolves against the shop host and is passed in the "url" extra, the
        // same extra the detail screen is opened with elsewhere.
        assertEquals("http://test-mall.shop.example/mall/detail?id=8",
                shadowOf(search).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void anEmptySearchLoadsNothing() {
        ShopSearchActivity search = openFromShop();
        submit(search, "");

        // Nothing was loaded at all, so the last loaded URL is still null.
        assertNull(shadowOf(page(search)).getLastLoadedUrl());
        // The history stays visible when no search ran.
        assertEquals(View.VISIBLE, search.findViewById(R.id.fl_history).getVisibility());
    }

    private ShopSearchActivity openFromShop() {
        Home2Activity home = Robolectric.buildActivity(Home2Activity.class).setup().get();
        home.findViewById(R.id.bottombar_shop).performClick();
        ((FragmentShop) home.getSupportFragmentManager().findFragmentById(R.id.fragment_shop))
                .getView().findViewById(R.id.ll_search).performClick();
        return Robolectric.buildActivity(ShopSearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Types the keyword and presses the keyboard's search key, with the box focused as on a device. */
    private static void submit(ShopSearchActivity search, String keyword) {
        EditText box = (EditText) search.findViewById(R.id.et_search);
        box.setText(keyword);
        // Sets both the view's focus and the activity's current focus, matching what a tap into
        // the box gives on a device.
        box.requestFocus();
        shadowOf(search).setCurrentFocus(box);
        // Fires the search action directly, as the keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static WebView page(ShopSearchActivity search) {
        // This screen's web view has an id, unlike the screens found through fl_wv.
        return (WebView) search.findViewById(R.id.wv);
    }
}
