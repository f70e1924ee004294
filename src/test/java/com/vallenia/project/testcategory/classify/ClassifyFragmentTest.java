/*
 * Checks the classify tab: its WebView loads the painting_class page, and a paintClass call from
 * the page opens BookDetailsActivity for the chosen class.
 */
package com.vallenia.project.testcategory.classify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.vallenia.project.StubServerRule;
import com.vallenia.project.testbookdetails.BookDetailsActivity;
import com.vallenia.project.testcategory.CategoryActivity;
import com.vallenia.project.testcategory.CategoryActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ClassifyFragmentTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void showsTheClassesAndOpensTheChosenOne() throws Exception {
        CategoryActivity category = CategoryActivityTest.open(server);
        WebView wv = CategoryActivityTest.web(CategoryActivityTest.tab(category, ClassifyFragment.class));
        assertEquals("http://test-mall.example/painting_class", shadowOf(wv).getLastLoadedUrl());

        // The androidJs object is fetched from the WebView and called by reflection, so the test
        // needs no compile-time reference to its class.
        Object js = shadowOf(wv).getJavascriptInterface("androidJs");
        js.getClass().getMethod("paintClass", String.class, String.class).invoke(js, "3", "水彩");

        // The intent is read from the category activity, which hosts the fragment that started it.
        Intent started = shadowOf(category).getNextStartedActivity();
        assertEquals(BookDetailsActivity.class.getName(), started.getComponent().getClassName());
        // paintClass("3", "水彩") maps to isFlag true, fication "3" and category "水彩" on the started
        // intent.
        assertTrue(started.getBooleanExtra("isFlag", false));
        assertEquals("3", started.getStringExtra("fication"));
        assertEquals("水彩", started.getStringExtra("category"));
    }
}
