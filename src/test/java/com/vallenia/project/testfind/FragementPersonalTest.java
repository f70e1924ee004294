/*
 * Checks the person page of the discover tab: its WebView loads the discover URL, a resumeShow
 * bridge call opens ResumeCenterActivity with the given id, and a filter result delivered back to
 * Home2Activity is turned into a javascript:search call on the same page.
 */
package com.vallenia.project.testfind;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.vallenia.project.StubServerRule;
import com.vallenia.project.testpersonalcenter.ResumeCenterActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FragementPersonalTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void showsPeopleOpensAResumeAndSearchesWithTheFilter() throws Exception {
        Home2Activity home = FragmentFindTest.openFind(server);
        WebView wv = FragmentFindTest.page(home, FragementPersonal.class);
        assertEquals("http://test-mall.example/discover", shadowOf(wv).getLastLoadedUrl());

        Object js = shadowOf(wv).getJavascriptInterface("androidJs");
        js.getClass().getMethod("resumeShow", String.class).invoke(js, "15");
        Intent resume = shadowOf(home).getNextStartedActivity();
        assertEquals(ResumeCenterActivity.class.getName(), resume.getComponent().getClassName());
        assertEquals("15", resume.getStringExtra("id"));

        // The filter screen's own intent is the request, which lets receiveResult match this
        // result to the request home made.
        Intent request = FindSelectActivityTest.openSelect(home).getIntent();
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("city", "北京")
                .putExtra("education", "本科").putExtra("work", "插画").putExtra("workYear", "3年").putExtra("salary", "8'000"));
        // The values appear in the order city, education, work, workYear, salary, each in single
        // quotes; the quote in 8'000 becomes 8\'000 so the JavaScript string stays closed.
        assertEquals("javascript:search('北京','本科','插画','3年','8\\'000')", shadowOf(wv).getLastLoadedUrl());
    }
}
