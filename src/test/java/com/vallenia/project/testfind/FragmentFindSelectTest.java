/*
 * Shows FragmentFindSelect inside the filter screen and checks that its WebView loads the fixed
 * activityUp page URL.
 */
package com.vallenia.project.testfind;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Nothing in the app shows this page; it is shown as its constructor asks, inside the filter screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FragmentFindSelectTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void loadsItsPageInTheFilterScreen() {
        FindSelectActivity select = FindSelectActivityTest.openSelect(FragmentFindTest.openFind(server));
        // The fragment gets its hosting activity through the constructor, not through arguments.
        FragmentFindSelect fragment = new FragmentFindSelect(select);

        // commitNow runs the transaction at once, so the view read below already exists.
        select.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // As in the filter screen, the WebView is the first child of the v_upload_web container.
        WebView wv = (WebView) ((ViewGroup) fragment.getView().findViewById(R.id.v_upload_web)).getChildAt(0);
        assertEquals("http://test-mall.example/u/activityUp/21879", shadowOf(wv).getLastLoadedUrl());
    }
}
