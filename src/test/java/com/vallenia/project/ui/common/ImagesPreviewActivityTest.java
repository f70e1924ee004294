/*
 * Tests the multi-picture preview screen. Its intent carries photos, originalIndex and title. The
 * pager opens at originalIndex, and tv_index shows the one-based position over the number of
 * photos, following page changes. With an empty photo array the screen finishes.
 */
package com.vallenia.project.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.vallenia.project.R;
import com.vallenia.project.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImagesPreviewActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** Started as the custom-order and good detail screens start it from a picture of their page. */
    private ImagesPreviewActivity open(String[] photos) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagesPreviewActivity.class);
        intent.putExtra("photos", photos);
        // Index 1 is the second picture, so the counter starts at "2/3".
        intent.putExtra("originalIndex", 1);
        // The title extra becomes the text of tv_title.
        intent.putExtra("title", "看图");
        return Robolectric.buildActivity(ImagesPreviewActivity.class, intent).setup().get();
    }

    @Test
    public void opensAtThePictureTappedAndCountsAsThePagesTurn() {
        ImagesPreviewActivity activity = open(new String[]{"https://img.example/1.jpg", "https://img.example/2.jpg",
                "https://img.example/3.jpg"});
        TextView index = (TextView) activity.findViewById(R.id.tv_index);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp);
        assertEquals("看图", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("2/3", index.getText().toString());
        assertEquals(1, pager.getCurrentItem());

        // Turning to position 2 updates the counter to "3/3" without any other call.
        pager.setCurrentItem(2);
        assertEquals("3/3", index.getText().toString());
    }

    @Test
    public void withoutPicturesTheScreenCloses() {
        // Still passes originalIndex 1; the empty array alone makes the screen finish.
        assertTrue(open(new String[0]).isFinishing());
    }
}
