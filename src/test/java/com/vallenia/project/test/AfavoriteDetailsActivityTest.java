/*
 * Checks that tapping a favourite card in the home page footer opens the details screen, titled
 * with the favourite's name and loading its page. It reuses AfavoriteMoreActivityTest.homeFooter,
 * which stubs one favourite with id 5 named 油画收藏, so the expected URL ends in favourite/5.
 */
package com.vallenia.project.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * A fixed 360 by 640 dp screen keeps the layout and the footer scrolling the same on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AfavoriteDetailsActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule(new File("stubs/server/data"));

    @Test
    public void aFavouriteOfTheHomeFooterOpensWithItsNameAndPage() {
        View footer = AfavoriteMoreActivityTest.homeFooter(server);
        footer.findViewById(R.id.afavorite_view).findViewById(R.id.cv_content).performClick();

        // The click only queues the start, so the test builds the details screen from that queued
        // intent.
        AfavoriteDetailsActivity details = Robolectric.buildActivity(AfavoriteDetailsActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();

        assertEquals("油画收藏", ((TextView) details.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("http://test-mall.paintapp.example/veryLove/favourite/5",
                shadowOf(MaterialEvaluationActivityTest.web(details)).getLastLoadedUrl());
    }
}
