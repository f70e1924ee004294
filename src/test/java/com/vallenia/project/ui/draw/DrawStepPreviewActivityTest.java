/*
 * Robolectric test of the step preview screen. It taps the second step through
 * DrawStepImageActivityTest.tapStep, whose default data gives that step the video "v.mp4", and
 * builds the preview from the returned intent. It then checks the draw's title, the counter "2/2 "
 * with its trailing space, and "如图", which the test expects for a step whose text is empty.
 */
package com.vallenia.project.ui.draw;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DrawStepPreviewActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void aStepWithAVideoOpensAtThatStep() {
        // Position 1 is the step with a video, so the intent kept is the one for the preview
        // screen.
        Intent intent = DrawStepImageActivityTest.tapStep(1, DrawStepPreviewActivity.class);
        DrawStepPreviewActivity preview = Robolectric.buildActivity(DrawStepPreviewActivity.class, intent).setup().get();

        List<String> texts = StartApp.visibleTexts(preview.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("荷花", "2/2 ", "如图")));
    }
}
