/*
 * Tests the organisation page of the discover tab, reached by selecting tab 1. The open helper
 * stores the home screen and the page's androidJs bridge in fields, and call invokes a one-string
 * bridge method by name and returns the next activity home started, so open must run before any
 * call. One test checks that jobShow, showActive and showOther open the recruit, exercise and user
 * screens; the other checks that the activity bridge call hides or shows the filter button and
 * that a filter result reaches the page as a search.
 */
package com.vallenia.project.testfind;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.webkit.WebView;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.testpersonalcenter.recruit.FindExerciseActivity;
import com.vallenia.project.testpersonalcenter.recruit.FindRecruitActivity;
import com.vallenia.project.testuser.UserDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FragmentMechanismTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Both fields are set by open and read by call, so calling call before open fails on a null
     * js.
     */
    private Home2Activity home;
    private Object js;

    private WebView open() {
        home = FragmentFindTest.openFind(server);
        ((TabLayout) home.findViewById(R.id.tablayout)).getTabAt(1).select();
        WebView wv = FragmentFindTest.page(home, FragmentMechanism.class);
        js = shadowOf(wv).getJavascriptInterface("androidJs");
        return wv;
    }

    private Intent call(String method, String value) throws Exception {
        js.getClass().getMethod(method, String.class).invoke(js, value);
        // Returns null when the bridge method started nothing, as with the activity calls, whose
        // effect is read from the filter button instead.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void showsOrganisationsAndOpensJobsActivitiesAndUsers() throws Exception {
        WebView wv = open();
        assertEquals("http://test-mall.example/discover/organization", shadowOf(wv).getLastLoadedUrl());

        Intent job = call("jobShow", "21");
        assertEquals(FindRecruitActivity.class.getName(), job.getComponent().getClassName());
        // jobShow passes a fixed title as well as the id; the other two calls are checked only for
        // their destination.
        assertEquals("招聘中心", job.getStringExtra("title"));
        assertEquals("21", job.getStringExtra("id"));
        assertEquals(FindExerciseActivity.class.getName(), call("showActive", "22").getComponent().getClassName());
        assertEquals(UserDetailActivity.class.getName(), call("showOther", "23").getComponent().getClassName());
    }

    @Test
    public void pageHidesAndShowsTheFilterButtonAndSearchesWithTheFilter() throws Exception {
        WebView wv = open();

        // The argument 2 hides the filter button and 1 shows it again; the waits let the change
        // land after the call returns.
        call("activity", "2");
        StubServerRule.waitFor("the filter button hidden", () -> home.findViewById(R.id.tv_select).getVisibility() == View.GONE);
        assertEquals(View.GONE, home.findViewById(R.id.tv_select).getVisibility());
        call("activity", "1");
        StubServerRule.waitFor("the filter button shown", () -> home.findViewById(R.id.tv_select).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_select).getVisibility());

        Intent request = FindSelectActivityTest.openSelect(home).getIntent();
        // Only city is set, so the four missing extras reach the page as the quoted text null, as
        // the next assertion shows.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("city", "上海"));
        assertEquals("javascript:search('上海','null','null','null','null')", shadowOf(wv).getLastLoadedUrl());
    }
}
